/*
 * Backs a ListView of FileListItem rows, for either device-local files or server files, and turns
 * taps on row buttons into file operations. getView fills a recycled row from its item, choosing
 * which controls show from selectionMode, localMode and the item's mask and path, then sets the
 * icon through setFileIcon, which may load a thumbnail with the image loader. Every row control
 * carries its row position as a tag and sends clicks to onClick, which reads the item back by that
 * tag and starts share requests, download gathering, rename, move, copy or delete. The wait
 * dialog, currentTask and downloadItems are package-visible so FileListAdapterHandler and
 * FileListKeyListener can finish or cancel that work.
 */
package com.lenovo.homecloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.homecloud.asynctask.SoapRequestTask;
import com.lenovo.homecloud.content.FileListItem;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.dialog.CircleProgressDialog;
import com.lenovo.homecloud.dialog.ConfirmCancelDialogHelper;
import com.lenovo.homecloud.display.FileTools;
import com.lenovo.homecloud.network.RequestListener;
import com.lenovo.homecloud.network.ServiceRequestFactory;
import com.lenovo.homecloud.network.SoapClient;
import com.lenovo.homecloud.pictures.loader.ImageLoader;
import com.lenovo.homecloud.pictures.loader.ImageLoaderConfig;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class LocalFileAdapter extends BaseAdapter implements View.OnClickListener {
  /**
   * When true, rows show a checkbox instead of the menu button and menu taps do nothing; change it
   * through setSelectionMode so visible rows redraw.
   */
  private boolean selectionMode;
  /**
   * Hosting context; onClick checks whether it is an Activity or a RequestListener before some
   * actions, and the handler and key listener read it directly.
   */
  Context context;
  /**
   * Raw list of FileListItem elements; getView and onClick cast each element, and the positions
   * stored as view tags index straight into it.
   */
  List items;
  /**
   * True for device files: hides share, download and rename, keeps each item's own drawable as the
   * icon, and sends move, copy and delete to the local flows.
   */
  private boolean localMode;
  /**
   * When false, the menu button is hidden in every row, even outside selection mode.
   */
  private boolean showOperationBar;
  /**
   * Created as the adapter is built, so it runs on the looper of the thread that constructs the
   * adapter.
   */
  Handler handler = new FileListAdapterHandler(this);
  /**
   * Last share request started from onClick; FileListKeyListener cancels it on Back while it is
   * running.
   */
  SoapRequestTask currentTask;
  /**
   * Shown when a share request or a download preparation starts; FileListAdapterHandler dismisses
   * it after download records are queued.
   */
  CircleProgressDialog waitDialog;
  /**
   * Read by FileListAdapterHandler, which hands each element to the task service as a
   * TransferRecord.
   */
  List downloadItems = new ArrayList();
  /**
   * Row header height plus menu bar height, taken from layout params when a row is inflated;
   * onClick uses it to scroll an expanded last row so its menu bar fits.
   */
  private int menuOffset;
  /**
   * Item whose menu was last opened, kept so opening another row's menu can close this one.
   */
  private FileListItem selectedItem;
  private ListView listView;
  private ImageLoaderConfig pictureManager;
  private ImageLoader pictureLoader;
  /**
   * Applied last in getView, so when true it hides time, size and menu button over every earlier
   * visibility choice.
   */
  private boolean hideActions = false;
  
  public LocalFileAdapter(Context context, List items,
      boolean selectionMode, boolean localMode,
      boolean showOperationBar, ListView listView) {
    this.context = context;
    this.items = items;
    this.selectionMode = selectionMode;
    this.localMode = localMode;
    this.showOperationBar = showOperationBar;
    this.listView = listView;
    this.waitDialog = CircleProgressDialog.createCircleProgressDialog(context);
    this.waitDialog.setMessage(context.getResources().getString(R.string.proccess_wait));
    // The key listener is attached once here, so Back pressed while the dialog shows cancels
    // whatever request is pending at that moment.
    this.waitDialog.setOnKeyListener(new FileListKeyListener(this, context));
    
    this.initPictureLoader();
  }
  
  /**
   * Replaces the host and port of the url with the current server host and
   * the http or https port.
   */
  private String rewriteUrl(String originUrl){
    // Null or malformed input yields this empty string rather than a URL.
    String newUrl = "";
    try {
        if (originUrl != null) {
            URL url = new URL(originUrl);
            int port = SoapClient.getHttpPort();
            // https URLs get the server's https port; every other protocol gets the http port.
            if (url.getProtocol().equals("https")) {
                port = SoapClient.getHttpsPort();
            }
            if (url.getPort() == -1) {
                newUrl = originUrl.replace(String.valueOf(url.getHost()), String.valueOf(SoapClient.getHost()) + ":" + String.valueOf(port));
            } else {
                newUrl = originUrl.replace(String.valueOf(url.getHost()) + ":" + String.valueOf(url.getPort()), String.valueOf(SoapClient.getHost()) + ":" + String.valueOf(port));
            }
        }
    } catch (MalformedURLException e) {
        e.printStackTrace();
    }
    return newUrl;
}
  
  private void setFileIcon(boolean local, FileListItem item, ImageView fileLogo) {
    if (local) {
      // local files keep the drawable set in getView.
      return;
    }
    // Folders pick a drawable by mask "1" to "8"; any other mask, null included, falls back to the
    // plain folder icon.
    if (item.isFolder()) {
      if ("1".equals(item.getMask())) {
        fileLogo.setImageResource(R.drawable.syn_folder);
      } else if ("2".equals(item.getMask())) {
        fileLogo.setImageResource(R.drawable.share_folder);
      } else if ("3".equals(item.getMask())) {
        fileLogo.setImageResource(R.drawable.download_folder);
      } else if ("4".equals(item.getMask())) {
        fileLogo.setImageResource(R.drawable.usb_folder);
      } else if ("5".equals(item.getMask())) {
        fileLogo.setImageResource(R.drawable.photo_folder);
      } else if ("6".equals(item.getMask())) {
        fileLogo.setImageResource(R.drawable.music_folder);
      } else if ("7".equals(item.getMask())) {
        fileLogo.setImageResource(R.drawable.video_folder);
      } else if ("8".equals(item.getMask())) {
        fileLogo.setImageResource(R.drawable.photo_folder_backup);
      } else {
        fileLogo.setImageResource(R.drawable.folder);
      }
    } else if (item.getMimeType().indexOf("/") != -1 && "video".equals(item.getMimeType().substring(0, item.getMimeType().indexOf("/")))) {
      // Within each file group, mask "2" picks the share_ variant of the icon.
      if ("2".equals(item.getMask())) {
        fileLogo.setImageResource(R.drawable.share_video_file);
      } else {
        fileLogo.setImageResource(R.drawable.video_file);
      }
    } else if (item.getMimeType().indexOf("/") != -1 && "image".equals(item.getMimeType().substring(0, item.getMimeType().indexOf("/")))) {
      if ("2".equals(item.getMask())) {
        fileLogo.setImageResource(R.drawable.share_photo_file);
      } else {
        // The photo_file drawable is set first, then a thumbnail is requested into the same view
        // only when the item has a non-empty thumbnail URL.
        fileLogo.setImageResource(R.drawable.photo_file);
        if (item.getThumbUrl() != null && !TextUtils.isEmpty(item.getThumbUrl())) {
          String netRequestUrl = item.getThumbUrl();
          // Net type 0 sends the thumbnail URL through rewriteUrl so it points at the current
          // server host and port; other net types use the URL as given.
          if (((BeaconApplication) context.getApplicationContext()).getNetType() == 0) {
            netRequestUrl = rewriteUrl(item.getThumbUrl());
          }
          pictureLoader.display(netRequestUrl, fileLogo, new PictureLoadListener(this));
        }
      }
    } else if (
        item.getMimeType().indexOf("/") != -1 && "audio".equals(item.getMimeType().substring(0, item.getMimeType().indexOf("/"))) 
        || "application/ogg".equals(item.getMimeType())
        || "application/x-ogg".equals(item.getMimeType())
        || "application/rtf".equals(item.getMimeType())) {
      if ("2".equals(item.getMask())) {
        fileLogo.setImageResource(R.drawable.share_music_file);
      } else {
        fileLogo.setImageResource(R.drawable.music_file);
      }
    } else if ("2".equals(item.getMask())) {
      fileLogo.setImageResource(R.drawable.share_file);
    } else {
      fileLogo.setImageResource(R.drawable.file);
    }
  }
  
  private void initPictureLoader() {
    // Binds the loader from ImageLoader.getInstance to the config for this context;
    // resetPictureLoader releases the loader and runs this again.
    this.pictureManager = ImageLoaderConfig.getInstance(context);
    this.pictureLoader = ImageLoader.getInstance();
    this.pictureLoader.setConfig(pictureManager);
  }
  
  public void hideActions(boolean hide) {
    hideActions = hide;
  }
  
  public boolean getSelectionMode() {
    return selectionMode;
  }

  public CircleProgressDialog getWaitDialog() {
    return waitDialog;
  }

  public void setSelectionMode(boolean selectionMode) {
    this.selectionMode = selectionMode;
    // Redraw so every visible row swaps between checkbox and menu button.
    this.notifyDataSetChanged();
  }

  public FileListItem getSelectedItem() {
    return selectedItem;
  }
  
  public void resetPictureLoader() {
    if (this.pictureLoader != null) {
      this.pictureLoader.release();
      this.pictureLoader = null;
    }
    this.initPictureLoader();
  }

  @Override
  public int getCount() {
    return items.size();
  }
  
  @Override
  public Object getItem(int position) {
    return items.get(position);
  }
  
  @Override
  public long getItemId(int position) {
    // The position doubles as the id, so ids shift whenever items are inserted or removed.
    return position;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    FileItemViewHolder holder;
    
    // Rows are recycled: views are looked up and cached in a FileItemViewHolder tag only for a new
    // row, so every property below is set in both branches to clear what the previous item left.
    if (convertView == null) {
      holder = new FileItemViewHolder(this);
      convertView = LayoutInflater.from(context).inflate(R.layout.private_file_list_layout, null);
      holder.logo = (ImageView) convertView.findViewById(R.id.file_logo);
      holder.menu = (ImageButton) convertView.findViewById(R.id.file_menu);
      holder.name = (TextView) convertView.findViewById(R.id.file_name);
      holder.size = (TextView) convertView.findViewById(R.id.file_size);
      holder.time = (TextView) convertView.findViewById(R.id.file_time);
      holder.renameButton = (Button) convertView.findViewById(R.id.file_list_menu_rename);
      holder.downloadButton = (Button) convertView.findViewById(R.id.file_list_menu_download);
      holder.deleteButton = (Button) convertView.findViewById(R.id.file_list_menu_delete);
      holder.shareButton = (Button) convertView.findViewById(R.id.file_list_menu_share);
      holder.menuBar = (HorizontalScrollView) convertView.findViewById(R.id.menu_bar);
      int menuBarHeight = holder.menuBar.getLayoutParams().height;
      // Recomputed on each inflation; with a 60 px row header and a 48 px menu bar it becomes 108.
      menuOffset = ((RelativeLayout) holder.logo.getParent()).getLayoutParams().height + menuBarHeight;
      holder.selectedBox = (CheckBox) convertView.findViewById(R.id.selected);
      holder.moveToButton = (Button) convertView.findViewById(R.id.file_list_menu_moveto);
      holder.copyToButton = (Button) convertView.findViewById(R.id.file_list_menu_copyto);
      convertView.setTag(holder);
    } else {
      holder = (FileItemViewHolder) convertView.getTag();
    }
    
    FileListItem item = (FileListItem) items.get(position);
    // The background is cleared in the other case so a recycled row never keeps another item's
    // drawable.
    if (localMode && item.getLogoDrawable() != null) {
      holder.logo.setBackgroundDrawable(item.getLogoDrawable());
    } else {
      holder.logo.setBackgroundDrawable(null);
    }
    
    // The per-item showMenu flag is toggled in onClick; the row only reflects it here.
    if (item.isShowMenu()) {
      holder.menuBar.setVisibility(View.VISIBLE);
    } else {
      holder.menuBar.setVisibility(View.GONE);
    }
    
    if (selectionMode) {
      // show the checkbox;
      if (item.isSelected()) {
        holder.selectedBox.setChecked(true);
      } else {
        holder.selectedBox.setChecked(false);
      }
      holder.selectedBox.setVisibility(View.VISIBLE);
      holder.menu.setVisibility(View.INVISIBLE);
    } else {
      holder.selectedBox.setVisibility(View.GONE);
      holder.menu.setVisibility(View.VISIBLE);
    }
    
    if (localMode) {
      holder.shareButton.setVisibility(View.GONE);
      holder.downloadButton.setVisibility(View.GONE);
      holder.renameButton.setVisibility(View.GONE);
    } else {
      // For server folders the share button depends on the path; server files never show it.
      if (item.isFolder()) {
        holder.shareButton.setVisibility(View.VISIBLE);
        holder.downloadButton.setVisibility(View.VISIBLE);
        // A folder exactly one level below Public/share/<user> with mask "2" gets the cancel-share
        // label. Example: user bob, prefix Public/share/bob of 16 characters; path
        // Public/share/bob/docs is longer, matches the prefix, and docs after index 17 has no
        // separator, so the label is cancel share; Public/share/bob/docs/x fails the separator
        // test.
        String shareFolder = "Public/share/" + SessionState.getUserName();
        String pathString = FileTools.stripPrefixMarker(item.getPath());
        if (pathString.length() > shareFolder.length() && pathString.substring(0, shareFolder.length()).equals(shareFolder) 
            && pathString.substring(shareFolder.length() + 1).indexOf(File.separator) == -1
            && "2".equals(item.getMask())) {
          // shared folder: offer to cancel the share;
          holder.shareButton.setVisibility(View.VISIBLE);
          holder.shareButton.setText(context.getResources().getString(R.string.file_list_cancel_share));
        } else {
          // Otherwise only paths starting with Private keep the share button, labelled cancel
          // share for mask "2" and share for any other mask.
          if (pathString.length() < ("Private").length() || !pathString.substring(0, ("Private").length()).equals("Private")) {
            holder.shareButton.setVisibility(View.GONE);
          } else {
            if ("2".equals(item.getMask())) {
              // shared folder: offer to cancel the share;
              holder.shareButton.setVisibility(View.VISIBLE);
              holder.shareButton.setText(context.getResources().getString(R.string.file_list_cancel_share));
            } else {
              holder.shareButton.setVisibility(View.VISIBLE);
              holder.shareButton.setText(context.getResources().getString(R.string.file_list_menu_share));
            }
          }
        }
      } else {
        holder.shareButton.setVisibility(View.GONE);
        holder.downloadButton.setVisibility(View.VISIBLE);
      }
    }
    
    // The time and name are set on every bind so recycled rows show the current item.
    holder.time.setText(FileTools.convertDateFormat(item.getFileTime()));
    
    if (!showOperationBar) {
      holder.menu.setVisibility(View.GONE);
    }
    holder.name.setText(item.getFileName());
    // Server sizes are byte counts parsed as long and formatted; local sizes are shown as stored.
    if (item.getFileSize() != null && !localMode) {
      holder.size.setText(FileTools.formatSize(Long.parseLong(item.getFileSize())));
    } else {
      holder.size.setText(item.getFileSize());
    }
    if (item.isFolder()) {
      holder.size.setVisibility(View.GONE);
    } else {
      holder.size.setVisibility(View.VISIBLE);
    }
    // The adapter is the one click listener for all of these controls, so each gets the row
    // position as a tag for onClick to read back.
    holder.menu.setTag(position);
    holder.menu.setOnClickListener(this);
    holder.selectedBox.setTag(position);
    // The checkbox gets its own listener holding the position, rather than sharing the adapter's
    // onClick.
    holder.selectedBox.setOnClickListener(new ItemSelectClickListener(this, position));
    
    holder.copyToButton.setTag(position);
    holder.moveToButton.setTag(position);
    holder.deleteButton.setTag(position);
    holder.renameButton.setTag(position);
    holder.shareButton.setTag(position);
    holder.downloadButton.setTag(position);
    holder.copyToButton.setOnClickListener(this);
    holder.moveToButton.setOnClickListener(this);
    holder.deleteButton.setOnClickListener(this);
    holder.renameButton.setOnClickListener(this);
    holder.shareButton.setOnClickListener(this);
    holder.downloadButton.setOnClickListener(this);
    
    // The icon is set after the other fields; for local rows setFileIcon leaves the background
    // drawable as the only icon.
    setFileIcon(localMode, item, holder.logo);
    
    if (hideActions) {
        holder.time.setVisibility(View.GONE);
        holder.size.setVisibility(View.GONE);
        holder.menu.setVisibility(View.GONE);
    }
    
    return convertView;
  }
  
  @Override
  public void onClick(View v) {
    // The tag is the boxed Integer set in getView; String.valueOf then parseInt turns it back into
    // a list index.
    int position = Integer.parseInt(String.valueOf(v.getTag()));
    FileListItem item = (FileListItem) getItem(position);
    switch (v.getId()) {
    case R.id.file_menu:
      // mark the selected item; 
      if (!selectionMode) {
        // Only one row menu stays open: the previously opened item is closed first, then the
        // tapped item toggles, and selectedItem changes only when a menu opens.
        if (selectedItem == null || selectedItem == item) {
          // nothing to hide
        } else {
          // hide the menu of the previously selected item.
          selectedItem.setShowMenu(false);
        }
        if (item.isShowMenu()) {
          item.setShowMenu(false);
        } else {
          selectedItem = item;
          item.setShowMenu(true);
        }
        this.notifyDataSetChanged();
        // When the tapped row is the last visible one and its menu just opened, it is scrolled so
        // its top sits menuOffset above the list bottom. Example: list height 800 and menuOffset
        // 108 place the row at 692.
        if (position == listView.getLastVisiblePosition()
            && item.isShowMenu() == true) {
          listView.setSelectionFromTop(position, listView.getHeight() - menuOffset);
        }
      }
      break;
    
    case R.id.file_list_menu_share:
        // Runs only when the context is a RequestListener, which receives the reply.
        if (context instanceof RequestListener) {
            waitDialog.show();
            RequestListener listener = (RequestListener) context;
            
            // Mask "2" sends publicDirActionSet with the last path segment and "0"; any other mask
            // sends publicDirSet with "1".
            if ("2".equals(item.getMask())) {
                currentTask = ServiceRequestFactory.getInstance().publicDirActionSet(
                    FileTools.stripPrefixMarker(item.getPath()).substring(FileTools.stripPrefixMarker(item.getPath()).lastIndexOf(File.separator) + 1), "0", listener);
            } else if ("0".equals(item.getMask())) {
                // The name is everything after the last separator at or before the length of
                // Private/<user>. Example: user bob gives 11, so Private/bob/photos yields photos
                // and Private/bob/a/b yields a/b.
                currentTask = ServiceRequestFactory.getInstance().publicDirSet(
                    FileTools.stripPrefixMarker(item.getPath()).substring(FileTools.stripPrefixMarker(item.getPath()).lastIndexOf(File.separator, ("Private/" + SessionState.getUserName()).length()) + 1), "1", listener);
            } else {
                currentTask = ServiceRequestFactory.getInstance().publicDirSet(
                    FileTools.stripPrefixMarker(item.getPath()).substring(FileTools.stripPrefixMarker(item.getPath()).lastIndexOf(File.separator, ("Private/" + SessionState.getUserName()).length()) + 1), "1", listener);
            }
        }
        break;
    
    case R.id.file_list_menu_download:
        if (SessionState.taskService == null) {
           // service not start;
           return;
        } else {
          if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // no external storage;
            Toast.makeText(context, context.getResources().getString(R.string.task_no_sdcard), Toast.LENGTH_SHORT).show();
            return;
          }
          // The dialog stays up until FileListAdapterHandler dismisses it; the item is handed to a
          // new LoadItemsThread so that work runs off the calling thread.
          waitDialog.show();
          new LoadItemsThread(this, item).start();
        }
      break;
    
    case R.id.file_list_menu_rename:
        if (item.isFolder() && !"0".equals(item.getMask()) && !"9".equals(item.getMask()) && !"2".equals(item.getMask())) {
            // only folders with mask 0, 9 or 2 are supported.
            Toast.makeText(context, R.string.file_list_nosupport, Toast.LENGTH_SHORT).show();
            return;
        }
        // The result returns to the host with request code 3; when the context is not an Activity
        // nothing is started.
        Intent renameIntent = new Intent(context, ReNameActivity.class);
        renameIntent.putExtra("rename", item.getFileName());
        renameIntent.putExtra("path", item.getPath());
        renameIntent.putExtra("dir", item.isFolder());
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(renameIntent, 3);
            ((Activity) context).overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
        break;
        
    case R.id.file_list_menu_moveto:
      if (localMode) {
        // move;
        Intent moveToIntent = new Intent(context, LocalFileListActivity.class);
        // Local move sends flag 2 and local copy flag 1, while the server branches use the reverse
        // pair, 1 for move and 2 for copy.
        moveToIntent.setFlags(2);
        moveToIntent.putExtra("intent_flag_file_path", item.getFile().getPath());
        context.startActivity(moveToIntent);
      } else {
        if (item.isFolder() && !"0".equals(item.getMask()) && !"9".equals(item.getMask()) && !"2".equals(item.getMask())) {
          // only folders with mask 0, 9 or 2 are supported.
          Toast.makeText(context, R.string.file_list_nosupport, Toast.LENGTH_SHORT).show();
          return;
        }
        Intent moveToIntent = new Intent(context, CopyOrMoveActivity.class);
        moveToIntent.setFlags(1);
        if (item.isFolder()) {
          moveToIntent.putExtra("dir", "1");
        } else {
          moveToIntent.putExtra("dir", "0");
        }
        
        // src is the server path with its prefix marker removed, and dir is "1" for folders or "0"
        // for files; move and copy both return results with request code 2.
        moveToIntent.putExtra("src", FileTools.stripPrefixMarker(item.getPath()));
        ((Activity) context).startActivityForResult(moveToIntent, 2);
        ((Activity) context).overridePendingTransition(R.anim.right_in, R.anim.left_out);
      }
      break;
      
    case R.id.file_list_menu_copyto:
      if (localMode) {
        // copy;
        Intent copyToIntent = new Intent(context, LocalFileListActivity.class);
        copyToIntent.setFlags(1);
        copyToIntent.putExtra("intent_flag_file_path", item.getFile().getPath());
        context.startActivity(copyToIntent);
      } else {
        // copy
          Intent copyToIntent = new Intent(context, CopyOrMoveActivity.class);
          copyToIntent.setFlags(2);
          if (item.isFolder()) {
            copyToIntent.putExtra("dir", "1");
          } else {
            copyToIntent.putExtra("dir", "0");
          }
          copyToIntent.putExtra("src", FileTools.stripPrefixMarker(item.getPath()));
          ((Activity) context).startActivityForResult(copyToIntent, 2);
          ((Activity) context).overridePendingTransition(R.anim.right_in, R.anim.left_out);
      }
      break;
      
    case R.id.file_list_menu_delete:
      if (localMode) {
        ConfirmCancelDialogHelper dialogBuilder = new ConfirmCancelDialogHelper(context,
            R.string.menu_list_delete, R.string.file_list_delete_confirm);
        // Nothing is deleted here; deletion waits for the confirm button's listener.
        dialogBuilder.showWithPositiveListener(new LocalDeleteClickListener(this, item, dialogBuilder));
      } else {
        ConfirmCancelDialogHelper dialogBuilder = new ConfirmCancelDialogHelper(context,
            R.string.menu_list_delete, R.string.file_list_delete_confirm);
        // The dialog helper is built before this mask check but only shown when the check passes.
        if (item.isFolder() && !"0".equals(item.getMask()) && !"9".equals(item.getMask()) && !"2".equals(item.getMask())) {
            // only folders with mask 0, 9 or 2 are supported.
            Toast.makeText(context, R.string.file_list_nosupport, Toast.LENGTH_SHORT).show();
            return;
        }
        dialogBuilder.showWithPositiveListener(new NetworkFileClickListener(this, item, dialogBuilder));
      }
      break;
           
    default:
      break;
    }
  }

}
