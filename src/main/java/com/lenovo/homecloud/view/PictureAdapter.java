/*
 * Binds a list of ThumbnailItems to grid cells for PictureUploadView. getView inflates a cell only
 * when no recycled one is passed in, and caches its views in an ItemHolder tag. On every bind it
 * copies the item's checked flag, routes checkbox clicks to the owner's toggleSelection, and
 * starts an asynchronous ImageLoader load of the item's path. A recycled cell may be rebound
 * before a load finishes, so the photo view is tagged with the path first and loadCallback sets
 * the bitmap only when the tag still matches.
 */
package com.lenovo.homecloud.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.content.ThumbnailItem;
import com.lenovo.homecloud.display.ImageCallback;
import com.lenovo.homecloud.display.ImageLoader;

import java.util.List;

class PictureAdapter extends BaseAdapter{

    private Context context;

    private List<ThumbnailItem> items;

    ImageLoader imageLoader;
    final PictureUploadView owner;
    
    public PictureAdapter(PictureUploadView owner, Context context,
    		List<ThumbnailItem> items)
    {
      super();
      this.owner = owner;
      this.context = context;
      this.items = items;
      this.imageLoader = new ImageLoader();
    }

    @Override
    public int getCount(){
        return items.size();
    }

    @Override
    public Object getItem(int p){
        return items.get(p);
    }
    
    @Override
    public long getItemId(int p){
        // The id is simply the position in the list.
        return p;
    }
    
    @Override
    public View getView(final int p, View cv,ViewGroup parent){

        ItemHolder holder;
        if(cv == null){

            holder = new ItemHolder(owner);

            LayoutInflater inflater = LayoutInflater.from(this.context);
            cv = inflater.inflate(R.layout.upload_image_item_view,null);

            holder.photo = (ImageView)cv.findViewById(R.id.photo);
            holder.selectBox = (CheckBox)cv.findViewById(R.id.is_selected);

            cv.setTag(holder);
        }else{
            holder = (ItemHolder)cv.getTag();
        }

        // Set on every bind, since a recycled cell still shows the previous item's checkbox state.
        holder.selectBox.setChecked(items.get(p).isChecked());

        // A new listener is attached on each bind so a reused cell toggles its current position p,
        // not the one it was first built for.
        holder.selectBox.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){

                owner.toggleSelection(p);
            }
        });
        
        if (items != null) {
                String icon = items.get(p).getPath();
                // The tag records which path this cell now expects; loadCallback compares against
                // it.
                holder.photo.setTag(icon);
                
                imageLoader.displayImage(holder.photo, "", icon, loadCallback);
        }else {
        	Resources res = owner.getContext().getResources();
        	Bitmap defaultBmp = BitmapFactory.decodeResource(res, R.drawable.picture_default);
        	holder.photo.setImageBitmap(defaultBmp);
        }
        return cv;
    }

    /**
	 * 异步加载gridview图像
	 */
	ImageCallback loadCallback = new ImageCallback() {
		
		@Override
		public void onImageLoaded(ImageView imageView, Bitmap bitmap,
				Object... params) {
			// A missing view or bitmap is logged and the cell keeps whatever image it already had.
			if (imageView == null || bitmap == null) {
				Log.e("llx", "callback, bmp null");
				return;
			}

			// If params[0] is not the string now in the view's tag, the bitmap is dropped; for
			// example, a cell rebound from a.jpg to b.jpg has tag b.jpg, so a late result carrying
			// a.jpg is only logged.
			String url = (String) params[0];
			if (url != null
					&& url.equals(imageView.getTag())) {
				imageView.setImageBitmap(bitmap); 
			} else {
				Log.e("llx", "callback, bmp not match");				
			}

		}
	};
}
