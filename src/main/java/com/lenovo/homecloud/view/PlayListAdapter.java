/*
 * Backs a list of renderers, reading rows straight from the static PlayControl.renderers list, so
 * the adapter and PlayControl share one list. getView binds each row's device name, media-type
 * icons and status text, and stores the row position on its label icon. A label tap in edit mode
 * opens a confirm dialog, whose positive button goes through DeleteClickListener to deleteItem.
 * deleteItem tells the renderer to stop and clear its queue before it removes the row and redraws
 * the list.
 */
package com.lenovo.homecloud.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.content.MediaRendererState;
import com.lenovo.homecloud.dialog.ConfirmCancelDialogHelper;
import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.RendererContext;

public class PlayListAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Obtained once from the PlayControl context and reused for every row that must be inflated.
     */
    private LayoutInflater inflater;
    final PlayControl playControl;

    public PlayListAdapter(PlayControl playControl) {
        this.playControl = playControl;
        this.inflater = (LayoutInflater) playControl.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The entry is read before it is removed because its bookmark is needed to reach the device.
     * The steps are: point a fresh renderer context at that bookmark, stop playback, clear the
     * queue, close the context, then remove the entry, update the edit button and redraw. An order
     * outside 0..size-1 throws from the list.
     */
    final void deleteItem(int order) {
        MediaRendererState device = getPlayItem(order);
        RendererContext mRendererContext = MediaControl.createRendererContext();
        mRendererContext.goBookmark(device.getBookmark());
        mRendererContext.stop();
        mRendererContext.clearQueue();
        mRendererContext.close();
        // Removing an entry shifts every later entry down by one, so the positions tagged on
        // visible labels are stale until notifyDataSetChanged rebinds them.
        PlayControl.renderers.remove(order);
        this.playControl.updateEditButton();
        notifyDataSetChanged();
    }

    public MediaRendererState getPlayItem(int order) {
        return (MediaRendererState) PlayControl.renderers.get(order);
    }

    public void confirmDelete(int order) {
        ConfirmCancelDialogHelper confirmCancelDialogHelper =
                new ConfirmCancelDialogHelper(this.playControl.getContext(),
                        R.string.menu_list_delete, R.string.play_to_dialog_delete);
        confirmCancelDialogHelper.showWithPositiveListener(
                new DeleteClickListener(this, confirmCancelDialogHelper, order));
    }

    public int getCount() {
        return PlayControl.renderers.size();
    }

    public Object getItem(int position) {
        return getPlayItem(position);
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart; rows are identified only by position.
     */
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder viewHolder;
        View rowView = convertView;
        // A null convertView means there is no recycled row, so one is inflated, its children are
        // looked up once and kept in an ItemViewHolder stored as the row's tag.
        if (rowView == null) {
            rowView = this.inflater.inflate(R.layout.play_control_item, parent, false);
            viewHolder = new ItemViewHolder(this);
            viewHolder.info = (TextView) rowView.findViewById(R.id.info);
            viewHolder.imageThumb = (ImageView) rowView.findViewById(R.id.image_thumb);
            viewHolder.videoThumb = (ImageView) rowView.findViewById(R.id.video_thumb);
            viewHolder.audioThumb = (ImageView) rowView.findViewById(R.id.audio_thumb);
            viewHolder.title = (TextView) rowView.findViewById(R.id.title);
            viewHolder.label = (ImageView) rowView.findViewById(R.id.label);
            viewHolder.label.setOnClickListener(this);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ItemViewHolder) rowView.getTag();
        }
        // The position is set again on every call because a recycled label still carries the
        // position of the row it showed before; onClick reads it back to pick the renderer to
        // delete.
        viewHolder.label.setTag(Integer.valueOf(position));
        MediaRendererState renderer = getPlayItem(position);
        viewHolder.title
                .setText(renderer.getDeviceName());
        // The three media icons are toggled independently, so zero, one or several can show at
        // once.
        if (renderer.isPlayingImage()) {
            viewHolder.imageThumb.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imageThumb.setVisibility(View.GONE);
        }
        if (renderer.isPlayingVideo()) {
            viewHolder.videoThumb.setVisibility(View.VISIBLE);
        } else {
            viewHolder.videoThumb.setVisibility(View.GONE);
        }
        if (renderer.isPlayingAudio()) {
            viewHolder.audioThumb.setVisibility(View.VISIBLE);
        } else {
            viewHolder.audioThumb.setVisibility(View.GONE);
        }
        if (this.playControl.editMode) {
            viewHolder.label.setImageResource(R.drawable.close_button_selector);
        } else {
            viewHolder.label.setImageResource(R.drawable.arrow_right_selector);
        }
        String sStatus;
        // PLAYING and TRANSITIONING share the "starting" text; any other status, or a null status,
        // clears the info line through setText(null).
        if (renderer.getStatus() != null) {
            switch (renderer.getStatus()) {
                case PLAYING:
                case TRANSITIONING:
                    sStatus = this.playControl.getContext().getString(R.string.play_to_starting);
                    break;
                case STOPPED:
                    sStatus = this.playControl.getContext().getString(R.string.play_to_stopped);
                    break;
                case PAUSED_PLAYBACK:
                    sStatus = this.playControl.getContext().getString(R.string.play_to_paused);
                    break;
                default:
                    sStatus = null;
                    break;
            }
        } else {
            sStatus = null;
        }
        viewHolder.info.setText(sStatus);
        viewHolder.label.setOnClickListener(this);
        return rowView;
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.label:
                // A tap deletes only while editMode is set. Otherwise tapping the label does
                // nothing.
                if (this.playControl.editMode) {
                    // The tag is the Integer position that getView set on this label.
                    confirmDelete(((Integer) view.getTag()).intValue());
                    return;
                }
                return;
            default:
                return;
        }
    }
}
