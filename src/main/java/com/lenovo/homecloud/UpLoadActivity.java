/*
 * Shows a two-page upload screen for one media kind, chosen by the launching intent's flags: 0 for
 * pictures, 1 for videos, 2 for music. onCreate sets the title, builds both pages for that kind,
 * shows a progress dialog and hands work to a MediaLoadThread. loadMedia reads the local
 * MediaStore list for the kind and makes unchecked copies of it as the selection list. The remote
 * folder listing arrives as a JSON reply in onMessageReply and is passed to page 1 together with
 * the local list. mediaType, the media lists and the two loaded flags are shared between these
 * paths, and updateTabs reads the flags to decide whether select-all is visible.
 */
package com.lenovo.homecloud;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.homecloud.asynctask.SoapRequestTask;
import com.lenovo.homecloud.dialog.CircleProgressDialog;
import com.lenovo.homecloud.content.AlbumItem;
import com.lenovo.homecloud.content.AppPaths;
import com.lenovo.homecloud.content.FileListItem;
import com.lenovo.homecloud.content.NetworkDevice;
import com.lenovo.homecloud.content.ThumbnailItem;
import com.lenovo.homecloud.network.RequestListener;
import com.lenovo.homecloud.network.ServiceRequestFactory;
import com.lenovo.homecloud.pictures.uitls.Utils;
import com.lenovo.homecloud.view.BasePageView;
import com.lenovo.homecloud.view.MusicUploadView;
import com.lenovo.homecloud.view.PictureUploadView;
import com.lenovo.homecloud.view.UploadView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpLoadActivity extends BaseActivity implements RequestListener{

	TextView titleView;
	private TextView tabOne;
	private TextView tabTwo;
	ViewPager viewPager;
	
	private List imageList;
	private List videoList;
	private List musicList;
	List remoteItems;
	/**
	 * Holds 0, 1 or 2, taken from getIntent().getFlags(); copySelections and onMessageReply read
	 * the flags again rather than trusting this field.
	 */
	int mediaType;
	
	/**
	 * Each selection list holds unchecked copies of the matching local list, rebuilt by
	 * copySelections on every load.
	 */
	List imageSelection;
	List videoSelection;
	List musicSelection;
	
	List<BasePageView> pages;
	private List tabViews;
	private ImageButton backButton;
	
	Button selectAllButton;
	private SelectAllReceiver selectAllReceiver;
	
	private Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    private Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    
    boolean localListLoaded = false;
	boolean remoteListLoaded = false;
	
	/**
	 * Receives message 0 when a reply with msgId 24 carries "0000".
	 */
	Handler handler = new UploadHandler(this);
	
	int[] selectedCounts = new int[2];
	int currentPage = 0;

	private CircleProgressDialog loadingDialog;
	
	SoapRequestTask loadTask;
	
	/**
	 * Builds ThumbnailItems for images large enough to list. When Utils.hasJellyBeanMR1() is true,
	 * the query itself keeps only rows wider and taller than 320. Otherwise every row is read and
	 * the file's bounds are decoded, and an image is kept at height >= 240 and width >= 320. For
	 * example, a 320x240 image passes the decode branch but fails the query filter, because 320 is
	 * not greater than 320.
	 */
	private List loadImages(Uri uri) { 
        List thumbImages = new ArrayList();
        ContentResolver cr = getContentResolver();
        
        Cursor cursor = null;
		if (Utils.hasJellyBeanMR1()) {
			String selection = MediaStore.Images.Media.WIDTH + "> ? AND "
					+ MediaStore.Images.Media.HEIGHT + "> ?";
			String[] selectionArgs = new String[] { String.valueOf(320),
					String.valueOf(320) };
			cursor = cr.query(
					uri, 
					null, 
					selection, 
					selectionArgs, 
					null);
		} else {
			cursor = cr.query(
					uri, 
					null, 
					null, 
					null, 
					null);
		}
                           
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
            	ThumbnailItem item = new ThumbnailItem();
            	// Column "_ID" is looked up with getColumnIndex, so a missing column yields -1
            	// instead of an exception.
            	long id = cursor.getLong(cursor.getColumnIndex("_ID"));
            	
            	String path = cursor.getString(cursor.getColumnIndex(
                        MediaStore.Images.Media.DATA));
            	
            	String size = cursor.getString(cursor.getColumnIndexOrThrow(
                        MediaStore.Images.Media.SIZE));
            	
            	String title = cursor.getString(cursor.getColumnIndexOrThrow(
            			MediaStore.Images.Media.TITLE));
            	
            	// Extension is the text after the last dot, so "/sdcard/a/b.jpg" gives "jpg" and a
            	// title of "b" becomes "b.jpg". With no dot, lastIndexOf returns -1 and the whole
            	// path becomes the extension.
            	String type = path.substring(path.lastIndexOf('.') + 1);
            	
            	if (Utils.hasJellyBeanMR1()) {
            		item.setMediaId(id);
                	item.setSize(size);
                	item.setPath(path);
                	item.setFileName(title + "." + type);
                	
                	thumbImages.add(item);
            	} else {
            		BitmapFactory.Options options = new BitmapFactory.Options();
                    // Only the dimensions are read into options, so no bitmap is allocated and
                    // decodeFile returns null.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);

                    if (options.outHeight >= 240 && options.outWidth >= 320) {
                    	item.setMediaId(id);
                    	item.setSize(size);
                    	item.setPath(path);
                    	item.setFileName(title + "." + type);
                    	
                    	thumbImages.add(item);
					}
            	}
            	
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        
        return thumbImages;
    }
	
	private void startLoading() {
		new MediaLoadThread(this).start();
	}
	
	/**
	 * Returns null when the query yields no cursor, whereas loadImages returns an empty list in
	 * that case.
	 */
	private List loadVideos(Uri uri) {
        List videoList = new ArrayList();
        ContentResolver cr = getContentResolver();
                           
        Cursor cursor = cr.query(
        		uri, 
        		null, 
        		null, 
        		null, 
        		null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
            	AlbumItem item = new AlbumItem();
            	long id = cursor.getLong(cursor.getColumnIndex("_ID"));
            	
            	String duration = cursor.getString(cursor.getColumnIndexOrThrow(
            			MediaStore.Video.VideoColumns.DURATION));
            	
            	String size = cursor.getString(cursor.getColumnIndexOrThrow(
                        MediaStore.Video.VideoColumns.SIZE));
            	
            	String data = cursor.getString(cursor.getColumnIndexOrThrow(
                        MediaStore.Video.VideoColumns.DATA));
            	
            	// File name is the last path segment of the DATA column.
            	String title = data.substring(data.lastIndexOf(File.separator) + 1);
            	
            	String min = "0";
            	
            	// A null duration is treated as 0 ms and shows as "0:00".
            	if (duration == null) {
            		duration = String.valueOf(0);
				}
            	
            	// Converts milliseconds to fractional minutes; whole minutes become min and the
            	// remainder times 60 becomes sec. For example, 150000 ms gives 2.5, which shows as
            	// "2:30". 540000 ms gives 9.0, so sec is "0", which is padded to "00".
            	float time = Float.parseFloat(duration) / 1000 / 60;
				min = String.valueOf((int) Math.floor(time));
				
				String sec = String.valueOf((int) ((time - Float.parseFloat(min)) * 60));
				
				if (Integer.parseInt(sec) < 10) {
					sec = "0" + sec;
				}
				
            	item.setMediaId(id);
            	item.setFileName(title);
            	item.setDuration(min + ":" + sec);
            	item.setSize(size);
            	item.setPath(data);
            	
            	videoList.add(item);
                
                cursor.moveToNext();
            }
            cursor.close();
            return videoList;
        }
        
        return null;
    }
	
	/**
	 * Fills only the list for the current mediaType and then rebuilds the matching selection
	 * copies, so the other two lists keep whatever they held before.
	 */
	final void loadMedia () {
		// remoteItems is reset before every load, so the remote listing appended in
		// onMessageReply starts empty.
		remoteItems = new ArrayList();
		switch (mediaType) {
		case 0:
			imageList = loadImages(imageUri);
			break;
		case 1:
			videoList = loadVideos(videoUri);
			break;
		case 2:
			musicList = loadMusic(audioUri);
			break;
		}
		copySelections();
	}
	
	/**
	 * Builds NetworkDevice items from the audio table, using the same minute:second formatting as
	 * loadVideos. Returns null if the query gives no cursor.
	 */
	private List loadMusic(Uri uri) {
        List audioList = new ArrayList();
        ContentResolver cr = getContentResolver();
                           
        Cursor cursor = cr.query(
        		uri, 
        		null, 
        		null, 
        		null, 
        		null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
            	NetworkDevice item = new NetworkDevice();
            	
            	String duration = cursor.getString(cursor.getColumnIndexOrThrow(
            			MediaStore.Audio.AudioColumns.DURATION));
            	
            	String size = cursor.getString(cursor.getColumnIndexOrThrow(
                           MediaStore.Audio.AudioColumns.SIZE));
            	
            	String data = cursor.getString(cursor.getColumnIndexOrThrow(
                           MediaStore.Audio.AudioColumns.DATA));
            	
            	long id = cursor.getLong(cursor.getColumnIndex("_ID"));
            	
            	String name = data.substring(data.lastIndexOf(File.separator) + 1);
            	
            	String min = "0";
            	
            	if (duration == null) {
            		duration = String.valueOf(0);
				}
            	
            	float time = Float.parseFloat(duration) / 1000 / 60;
				min = String.valueOf((int) Math.floor(time));
				
				String sec = String.valueOf((int) ((time - Float.parseFloat(min)) * 60));
				
				if (Integer.parseInt(sec) < 10) {
					sec = "0" + sec;
				}
				
	            item.setFileName(name);
	            item.setDuration(min + ":" + sec);
            	item.setMediaId(id);
	            item.setSize(size);
	            item.setPath(data);
	           
	            audioList.add(item);
                
              cursor.moveToNext();
            }
            cursor.close();
            return audioList;
        }
        
        return null;
    }
	
	/**
	 * Makes fresh copies with checked set to false, so marking a selection never changes the
	 * loaded list. Video copies share the original's thumbnail reference; image and music copies
	 * get none here.
	 */
	private void copySelections() {
		mediaType = getIntent().getFlags();
		
		switch (mediaType) {
		case 0:
			imageSelection = new ArrayList();
			if (imageList != null) {
				for (Iterator iterator = imageList.iterator(); iterator.hasNext();) {
					ThumbnailItem item = (ThumbnailItem) iterator.next();
					ThumbnailItem copy = new ThumbnailItem();
					copy.setChecked(false);
					copy.setFileName(item.getFileName());
					copy.setMediaId(item.getMediaId());
					copy.setSize(item.getSize());
					copy.setPath(item.getPath());
					imageSelection.add(copy);
				}
			}
			break;
		case 1:
			videoSelection = new ArrayList();
			if (videoList != null) {
				for (Iterator iterator = videoList.iterator(); iterator.hasNext();) {
					AlbumItem item = (AlbumItem) iterator.next();
					AlbumItem copy = new AlbumItem();
					copy.setMediaId(item.getMediaId());
					copy.setThumbnail(item.getThumbnail());
					copy.setChecked(false);
					copy.setSize(item.getSize());
					copy.setPath(item.getPath());
					copy.setDuration(item.getDuration());
					copy.setFileName(item.getFileName());
					videoSelection.add(copy);
				}
			}
			break;
			
		case 2:
			musicSelection = new ArrayList();
			if (musicList != null) {
				for (Iterator iterator = musicList.iterator(); iterator.hasNext();) {
					NetworkDevice item = (NetworkDevice) iterator.next();
					NetworkDevice copy = new NetworkDevice();
					copy.setFileName(item.getFileName());
					copy.setChecked(false);
					copy.setSize(item.getSize());
					copy.setPath(item.getPath());
					copy.setDuration(item.getDuration());
					copy.setMediaId(item.getMediaId());
					musicSelection.add(copy);
				}
			}
			break;
		}
	}
	
	/**
	 * Highlights the tab whose tag matches page. Tags are the Integers 0 and 1 set in initViews,
	 * read back through String.valueOf and parsed.
	 */
	void updateTabs(int page) {
		for (Iterator iterator = tabViews.iterator(); iterator.hasNext();) {
			TextView tab = (TextView) iterator.next();
			if (Integer.parseInt(String.valueOf(tab.getTag())) == page) {
				tab.setBackgroundResource(R.drawable.media_center_focus);
				tab.setTextColor(getResources().getColor(R.color.tab_text_selected_dark));
			} else {
				tab.setBackgroundDrawable(null);
				tab.setTextColor(getResources().getColor(R.color.tab_text_unselected_dark));
			}
		}
		
		// Select-all is shown on page 0 only once localListLoaded is set, and on page 1 only once
		// remoteListLoaded is set. onMessageReply sets remoteListLoaded whatever the media type.
		if ((page == 0 && localListLoaded) || (page == 1 && remoteListLoaded)) {
			selectAllButton.setVisibility(View.VISIBLE);
		} else {
			selectAllButton.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Needs mediaType set before it runs, because it picks the page classes from it; onCreate
	 * assigns mediaType just before calling it. If the value is outside 0 to 2, pages stays empty.
	 */
	private void initViews() {
		selectAllReceiver = new SelectAllReceiver(this);
		// The receiver registered here is unregistered in onDestroy, and broadcasts must use
		// exactly this action string to reach it.
		IntentFilter intentFilter = new IntentFilter("com.lenovo.homecloud.UpLoadActivity.SelectAllReciever");
		registerReceiver(selectAllReceiver, intentFilter);

		tabViews = new ArrayList();
		
		tabOne = (TextView) findViewById(R.id.tab1);
		tabTwo = (TextView) findViewById(R.id.tab2);
		
		tabOne.setTag(0);
		tabTwo.setTag(1);
		
		tabViews.add(tabOne);
		tabViews.add(tabTwo);

		tabOne.setOnClickListener(this);
		tabTwo.setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.view_pager);
		pages = new ArrayList();
		
		if (mediaType == 0) {
			// Each kind gets two pages of the same class, true for index 0 and false for index 1.
			// onMessageReply relies on index 1 existing.
			pages.add(new PictureUploadView(this, true));
			pages.add(new PictureUploadView(this, false));
		} else if (mediaType == 1) {
			pages.add(new UploadView(this, true));
			pages.add(new UploadView(this, false));
		} else if (mediaType == 2) {
			pages.add(new MusicUploadView(this, true));
			pages.add(new MusicUploadView(this, false));
		}
		
		viewPager.setAdapter(new UploadPagerAdapter(this, pages));
		
		viewPager.setOnPageChangeListener(new UploadPageChangeListener(this));

		selectAllButton = (Button) findViewById(R.id.right_button);
		backButton = (ImageButton) findViewById(R.id.left_button);
		selectAllButton.setText(getResources().getString(R.string.file_list_selectall));
		selectAllButton.setVisibility(View.INVISIBLE);
		selectAllButton.setOnClickListener(new SelectAllClickListener(this));
		backButton.setOnClickListener(new CloseWithAnimationListener(this));
	}

	/**
	 * Checks isShowing first, so the several reply paths can each call it without dismissing
	 * twice.
	 */
	final void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onMessageSent(int msgId) {}

	@Override
	public void onMessageReply(int msgId, int requestId, String info) {
		if (info == null) {
			Toast.makeText(this, R.string.file_list_timeout, Toast.LENGTH_SHORT).show();
			dismissLoading();
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
		} else {
			switch (msgId) {
			case 18:
				// A reply equal to "9998" starts a dirAdd request for the kind's folder and keeps
				// the task in loadTask; no listing is parsed in this case.
				if ("9998".equals(info)) {
					mediaType = getIntent().getFlags();
					switch (mediaType) {
					case 0:
						loadTask = ServiceRequestFactory.getInstance().dirAdd(AppPaths.getPhotoType(), this); 
						break;
					case 1:
						loadTask = ServiceRequestFactory.getInstance().dirAdd(AppPaths.getVideoType(), this); 
						break;
					case 2:
						loadTask = ServiceRequestFactory.getInstance().dirAdd(AppPaths.getMusicType(), this); 
						break;
					}
					
				} else if ("9999".equals(info)) {
					Toast.makeText(this, getResources().getString(R.string.odm_error_access_deny), Toast.LENGTH_SHORT).show();
					finish();
					overridePendingTransition(R.anim.left_in, R.anim.right_out);
				} else {
					try {
						// Only entries whose type is "file" are kept, and each path is the kind's
						// folder plus the separator plus the name. For example,
						// [{"name":"a.jpg","type":"file"},{"name":"x","type":"dir"}] adds one
						// item. On a JSONException, the items parsed so far stay and
						// remoteListLoaded is still set.
						JSONArray array = new JSONArray(info);
						for (int j = 0; j < array.length(); j++) {
							JSONObject object = array.getJSONObject(j);
							String name = object.getString("name"); 
							String type = object.getString("type");
							
							if ("file".equals(type)) {
								FileListItem item = new FileListItem();
								item.setFileName(name);
								
								mediaType = getIntent().getFlags();
								switch (mediaType) {
								case 0:
									item.setPath(AppPaths.getPhotoType() + File.separator + name);
									break;
								case 1:
									item.setPath(AppPaths.getVideoType() + File.separator + name);
									break;
								case 2:
									item.setPath(AppPaths.getMusicType() + File.separator + name);
									break;
								}
								
								remoteItems.add(item);
							}
						} 
					} catch (JSONException e) {
						Log.e("jdoe", "" + e);
					}
					
					remoteListLoaded = true;
					// Page 1 receives both the local list and the remote items.
					if (mediaType == 0) {
						((BasePageView) pages.get(1)).onDataLoaded(imageList, remoteItems);
					} else if (mediaType == 1) {
						((BasePageView) pages.get(1)).onDataLoaded(videoList, remoteItems);
					} else if (mediaType == 2) {
						((BasePageView) pages.get(1)).onDataLoaded(musicList, remoteItems);
					}
					
					// updateTabs runs only on a page change, so if page 1 is already showing, the
					// button is made visible here.
					if (viewPager.getCurrentItem() == 1) {
						selectAllButton.setVisibility(View.VISIBLE);
					}
					
					dismissLoading();
				}
				
				// Also reached after the "9998" and "9999" branches, so the dialog closes on every
				// reply with msgId 18.
				dismissLoading();
				break;
			case 24:
				if ("0000".equals(info)) {
					handler.sendEmptyMessage(0);
				} else {
					dismissLoading();
					finish();
					overridePendingTransition(R.anim.left_in, R.anim.right_out);
				}
				break;
			}
		}
	}

	@Override
	public void onMessageFailed(int msgId) {}
	
	/**
	 * Passes every result to all pages, leaving each page to pick out its own request codes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (pages != null) {
			for (Iterator iterator = pages.iterator(); iterator.hasNext();) {
				BasePageView view = (BasePageView) iterator.next();
				view.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}
	
	/**
	 * Tab clicks only move the pager; other ids fall through to BaseActivity.onClick.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tab1:
			viewPager.setCurrentItem(0);
			break;
		case R.id.tab2:
			viewPager.setCurrentItem(1);
			break;
		}
		
		super.onClick(view);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upload_activity_layout);
		titleView = (TextView) findViewById(R.id.title);
		
		// Any flags value other than 0 to 2 leaves the title unset.
		if (getIntent().getFlags() == 0) {
			titleView.setText(getResources().getString(R.string.upload_picture));
		} else if (getIntent().getFlags() == 1){
			titleView.setText(getResources().getString(R.string.upload_video));
		} else if (getIntent().getFlags() == 2) {
			titleView.setText(getResources().getString(R.string.upload_music));
		}
		
		mediaType = getIntent().getFlags(); 
		initViews();

		loadingDialog = CircleProgressDialog.createCircleProgressDialog(this);
		loadingDialog.setMessage(getResources().getString(R.string.media_loading));
		// Gives the dialog a back-key listener, since the dialog takes key events while it is
		// showing.
		loadingDialog.setOnKeyListener(new UploadBackKeyListener(this));
		if (loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		
		// Loading starts only after the dialog is shown, so the dialog covers the whole load.
		startLoading();
	}
	
	/**
	 * Recycles thumbnails from both the lists and the selections. Video copies share the
	 * original's bitmap, so the selection loop finds it already recycled and skips it by the
	 * isRecycled check.
	 */
	@Override
	protected void onDestroy() {
		if (selectAllReceiver != null) {
			unregisterReceiver(selectAllReceiver);
		}
		
		if (imageList != null && imageList.size() > 0) {
			for (Iterator iterator = imageList.iterator(); iterator.hasNext();) {
				ThumbnailItem item = (ThumbnailItem) iterator.next();
				if (item.getThumbnail() != null && !item.getThumbnail().isRecycled()) {
					item.getThumbnail().recycle();
				}
			}
		}
		
		if (imageSelection != null && imageSelection.size() > 0) {
			for (Iterator iterator = imageSelection.iterator(); iterator.hasNext();) {
				ThumbnailItem item = (ThumbnailItem) iterator.next();
				if (item.getThumbnail() != null && !item.getThumbnail().isRecycled()) {
					item.getThumbnail().recycle();
					item.setThumbnail(null);
				}
			}
		}
		
		if (videoList != null && videoList.size() > 0) {
			for (Iterator iterator = videoList.iterator(); iterator.hasNext();) {
				AlbumItem item = (AlbumItem) iterator.next();
				if (item.getThumbnail() != null && !item.getThumbnail().isRecycled()) {
					item.getThumbnail().recycle();
				}
			}
		}
		
		if (videoSelection != null && videoSelection.size() > 0) {
			for (Iterator iterator = videoSelection.iterator(); iterator.hasNext();) {
				AlbumItem item = (AlbumItem) iterator.next();
				if (item.getThumbnail() != null && !item.getThumbnail().isRecycled()) {
					item.getThumbnail().recycle();
				}
			}
		}
		
		// Pages are told to clean up before super.onDestroy.
		if (pages != null) {
			for (Iterator iterator = pages.iterator(); iterator.hasNext();) {
				BasePageView page = (BasePageView) iterator.next();
				page.onDestroy();
			}
		}
		
		super.onDestroy();
	}
}
