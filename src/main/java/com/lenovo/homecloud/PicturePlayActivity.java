/*
 * Shows a list of pictures from the launching intent in a full-screen pager, with a slideshow
 * mode, a popup menu of actions and playback to a renderer. onCreate reads the list and start
 * position through loadIntent, then builds an ImageFetcher sized to half the longer screen side
 * and a PlayPagerAdapter, and registers a download-progress receiver. currentIndex and mediaList
 * are shared by the pager, the menu actions and sendMedia, so each action works on the picture at
 * currentIndex. onStart and onStop add and remove the renderer status receiver, and onDestroy
 * broadcasts a stopped state and closes the image cache.
 */
package com.lenovo.homecloud;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.homecloud.browse2.AndroidRenderer;
import com.lenovo.homecloud.content.MediaDataM;
import com.lenovo.homecloud.content.ProgressData;
import com.lenovo.homecloud.dialog.ConfirmCancelDialogHelper;
import com.lenovo.homecloud.dialog.NotificationDialogHelper;
import com.lenovo.homecloud.display.TextUtil;
import com.lenovo.homecloud.network.ServiceRequestFactory;
import com.lenovo.homecloud.pictures.cache.CacheUtils;
import com.lenovo.homecloud.pictures.loader.DisplayListener;
import com.lenovo.homecloud.pictures.loader.ImageLoaderConfig;
import com.lenovo.homecloud.pictures.uitls.ImageCache.ImageCacheParams;
import com.lenovo.homecloud.pictures.uitls.ImageFetcher;
import com.lenovo.homecloud.view.MenuPanel;
import com.lenovo.homecloud.view.PictureLoading;
import com.lenovo.homecloud.view.PlayControl;
import com.pv.twonky.mediacontrol.MediaType;

import java.io.File;
import java.util.ArrayList;

public class PicturePlayActivity extends BaseActivity {

   
    ViewPager pager;
    RelativeLayout titleArea;
    ImageButton playButton;
    ImageView autoDisplayButton;
    PictureLoading loadingView;

    
    Handler handler;
    LoadCurrentImageTask slideshowTask;
    DisplayListener pageCallback;

    private boolean fromRenderer;
    private DownloadProgressReceiver refreshReceiver;
    
    /**
     * Entries are MediaDataM items from the "media_play_list" extra; currentIndex indexes this
     * list.
     */
    ArrayList mediaList;
    ImageLoaderConfig pictureManager;
    Dialog detailsDialog;

    /**
     * Set to 3 by printCurrentPicture just before its path request goes out.
     */
    int pendingAction; 
    int deletePosition; 
    int currentIndex = 0;

    /**
     * While true, the back key and onPause stop the slideshow instead of leaving it running.
     */
    boolean slideshowActive = false;
    /**
     * Reset to false in onCreate; when true, the back key finishes with RESULT_OK.
     */
    boolean resultChanged; 
    int retryCount = 0;

    /**
     * Stays null until the first toggleMoreMenu call builds the popup.
     */
    PopupWindow moreMenu = null;
    private View moreMenuView = null;
    AdapterView.OnItemClickListener menuItemClickListener = new PlayMenuItemClickListener(this);
    com.lenovo.homecloud.network.ExtendedMessageListener networkListener = new PlayNetworkCallback(this);

    com.lenovo.homecloud.dialog.ShareCircleProgressDialog shareProgressDialog;
    com.lenovo.homecloud.dialog.CircleProgressDialog progressDialog;

    private BroadcastReceiver mediaStateReceiver = new PictureRendererReceiver(this);

    ImageFetcher imageFetcher;
    
    /**
     * A null intent falls back to getIntent(). Missing extras give a position of 0 and a renderer
     * flag of false, but the list must hold an entry at that position because it is read at once
     * for the log line.
     */
    private void loadIntent(Intent intent) {
        if (intent == null) {
            intent = getIntent();
        }
        fromRenderer = intent.getBooleanExtra("media_from_is_renderer", false);
        mediaList = intent.getParcelableArrayListExtra("media_play_list");
        currentIndex = intent.getIntExtra("media_play_position", 0);
        
        FileLog.error("devuser", "MimeType:" + ((MediaDataM)mediaList.get(currentIndex)).getMimeType());
    }
    
    /**
     * Dismisses the popup if it is showing; otherwise builds it on first use and shows it below
     * targetView.
     */
    void toggleMoreMenu(View targetView) {
        if ((moreMenu != null) && moreMenu.isShowing()) {
            moreMenu.dismiss();
        } else {
            buildMoreMenu();
            moreMenu.showAsDropDown(targetView);
        }
    }
    
    /**
     * A bookmark takes priority. Without one, both metadata and URL must be non-null. If
     * neither is available, nothing is sent.
     */
    private void sendMedia(String rendererBookmark) {
        // The picture sent is the one at currentIndex when the picker result arrives, not when the
        // picker opened.
        MediaDataM mediaData = (MediaDataM) mediaList.get(currentIndex);
        if (mediaData.getBookmark() != null) {
            playControl.playToRenderer(rendererBookmark, mediaData.getBookmark(), this,
                    3);
        } else if (mediaData.getMetadata() != null && mediaData.getUrl() != null) {
            playControl.playToRendererWithData(rendererBookmark, mediaData.getMetadata(),
                    mediaData.getUrl(), mediaData.getObjectType(), this,
                    3);
        }
    }

    /**
     * Only the action and the IMAGE media type go into the broadcast; the currentPos values are
     * not added to it.
     */
    void broadcastPlaybackState(String action, long... currentPos) {
        Intent intent = new Intent(action);
        intent.putExtra("action_intent_renderer_media_type", MediaType.IMAGE.toString());
        sendBroadcast(intent);
    }

    final void refreshFromIntent() {
        loadIntent(null);
    }
    
    /**
     *    初始化控件
     */
    private void initViews() {
        // Must run first: the pager position and the mime check below read mediaList and
        // currentIndex.
        refreshFromIntent();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        // max is the longer screen side; on a 1080x1920 display it is 1920, so the fetcher gets
        // 960.
        int max = height <= width ? width : height;

        ImageCacheParams cacheParams = new ImageCacheParams(this, "image_play");
        cacheParams.setMemCacheSizePercent(0.25f);

        imageFetcher = new ImageFetcher(getApplicationContext(), max / 2);
        imageFetcher.setLoadingImage(R.drawable.picture_default);
        imageFetcher.addImageCache(cacheParams);
        
        titleArea = (RelativeLayout) findViewById(R.id.title_area);
        // An existing playControl is kept; a new one is created only when none is set.
        if (playControl == null) {
            playControl = new PlayControl(this);
        }
        
        pager = (ViewPager) findViewById(R.id.pager);
        PlayPagerAdapter mAdapter = new PlayPagerAdapter(this);
        pager.setAdapter(mAdapter);
        // Set after the adapter so the pager opens on the position from the intent.
        pager.setCurrentItem(currentIndex);
        
        // A non-image mime type only shows a toast; the page is still shown.
        if (!TextUtil.isImageMime(((MediaDataM)mediaList.get(currentIndex)).getMimeType())) {
            Toast.makeText(getApplication(), R.string.format_not_support, Toast.LENGTH_SHORT).show();
        }

        // The title bar's search_button view is reused as the play button.
        playButton = (ImageButton) findViewById(R.id.search_button);
        playButton.setImageResource(R.drawable.top_play_button_selector);
        playButton.setOnClickListener(new PlayToggleClickListener(this));

        autoDisplayButton = (ImageView) findViewById(R.id.auto_display);
        autoDisplayButton.setOnClickListener(new StopSlideshowClickListener(this));
        loadingView=(PictureLoading)findViewById(R.id.img_loading_layout);
        
        leftButton.setOnClickListener(new BackClickListener(this));
        rightButton.setOnClickListener(new MoreMenuClickListener(this));
        
        pager.setOnPageChangeListener(new PageChangeListener(this));
    }
    
    /**
     *    初始化其他辅助类
     */
    private void initHelpers() {

        // Called after initViews in onCreate; stopSlideshow relies on handler and slideshowTask
        // being set here.
        slideshowTask = new LoadCurrentImageTask(this);

        handler = new Handler();

        pageCallback = new SlideshowLoadListener(this);
    }
    

    /**
     * Removing the pending slideshowTask from handler stops further page advances before the views
     * come back. With 5 pictures and currentIndex 0 the step back gives (0 + 5 - 1) % 5 = 4;
     * adding the size first keeps the result from going negative.
     */
    final void stopSlideshow() {
        handler.removeCallbacks(slideshowTask);

        slideshowActive = false;
        pager.setVisibility(View.VISIBLE);

        // Steps back one position, to the picture shown last (the slideshow has moved on, wrapping
        // after the last one), before the pager is shown again.
        currentIndex = (currentIndex + mediaList.size() - 1) % mediaList.size();
        pager.setCurrentItem(currentIndex);

        rightButton.setVisibility(View.VISIBLE);
        autoDisplayButton.setVisibility(View.GONE);
        titleArea.setVisibility(View.VISIBLE);
        slidingDrawer.setVisibility(View.VISIBLE);

        broadcastPlaybackState("action_media_to_renderer_paused_playback", new long[0]);
    }

    private void buildMoreMenu() {
        // Built once and then cached in moreMenu. In each item, setIconResId holds the icon
        // drawable id and setTextResId holds the label string id.
        if (moreMenu == null) {
            ArrayList<ProgressData> itemList = new ArrayList<ProgressData>();

            ProgressData item = new ProgressData();
            item.setIconResId(R.drawable.menu_list_play_to);
            item.setTextResId(R.string.menu_list_play_to);
            itemList.add(item);

            item = new ProgressData();
            item.setIconResId(R.drawable.menu_list_download);
            item.setTextResId(R.string.menu_list_download);
            itemList.add(item);

            item = new ProgressData();
            item.setIconResId(R.drawable.menu_list_share);
            item.setTextResId(R.string.menu_list_share);
            itemList.add(item);

            item = new ProgressData();
            item.setIconResId(R.drawable.menu_list_details);
            item.setTextResId(R.string.menu_list_details);
            itemList.add(item);

            item = new ProgressData();
            item.setIconResId(R.drawable.menu_list_delete);
            item.setTextResId(R.string.menu_list_delete);
            itemList.add(item);

            item = new ProgressData();
            item.setIconResId(R.drawable.menu_list_print);
            item.setTextResId(R.string.menu_list_print);
            itemList.add(item);

            // Rows appear in list order: play to, download, share, details, delete, print.
            moreMenuView = new MenuPanel(this, itemList, menuItemClickListener);

            moreMenu = new PopupWindow(moreMenuView, LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // Focusable plus outside-touchable with a background drawable lets a touch outside the
            // popup dismiss it.
            moreMenu.setFocusable(true);
            moreMenu.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.top_menu_popup_bg));
            moreMenu.setOutsideTouchable(true);
        }
    }

    /// 详情操作的点击处理（左边为详情Name的显示，右边为相应值的显示）
    final void showDetails() {

        // A new dialog is created on each call. Here title fills the title line, timeText
        // fills the time line, and size is formatted as the size.
        MediaDataM medial = (MediaDataM) mediaList.get(currentIndex);
        // Any earlier dialog reference in detailsDialog is replaced by this one.
        detailsDialog = new Dialog(PicturePlayActivity.this, R.style.common_dialog_style);
        View mView = LayoutInflater.from(this).inflate(R.layout.picture_details_dialog, null);
        detailsDialog.setContentView(mView);

        TextView title = (TextView) mView.findViewById(R.id.picture_details_title);
        TextView tv_title=(TextView) mView.findViewById(R.id.pic_info_title);
        TextView tv_time=(TextView) mView.findViewById(R.id.pic_info_time);
        TextView tv_size=(TextView) mView.findViewById(R.id.pic_info_size);
        TextView tv_height=(TextView) mView.findViewById(R.id.pic_info_height);
        TextView tv_width=(TextView) mView.findViewById(R.id.pic_info_width);
        
        title.setText(R.string.menu_list_details);
        tv_title.setText(getString(R.string.pic_info_title, 
                medial.getTitle()));
        tv_time.setText(getString(R.string.pic_info_time, 
                medial.getTimeText()));
        tv_size.setText(getString(R.string.pic_info_size, 
                TextUtil.formatSize(medial.getSize())));
        // Height and width are passed to the format strings as MediaDataM returns them.
        tv_height.setText(getString(R.string.pic_info_height,
                medial.getHeight()));
        tv_width.setText(getString(R.string.pic_info_width,
                medial.getWidth()));
        ((Button)mView.findViewById(R.id.dialog_button2))
                .setOnClickListener(new DismissDialogClickListener(this));
        detailsDialog.show();
    }

    /**
     * Asks for the current picture's path on the box; PlayNetworkCallback then sends it to the
     * box's printer (pendingAction 3).
     */
    final void printCurrentPicture() {
        pendingAction = 3;
        MediaDataM media = (MediaDataM) mediaList.get(currentIndex);
        ServiceRequestFactory.getInstance().mediaPhysicalPathGet(media.getObjectId(),
                String.valueOf(media.getSize()), networkListener);
    }

    /**
     * One-button notice; the helper is handed to its own dismiss listener.
     */
    public void showShareError() {
        NotificationDialogHelper shareDialog = new NotificationDialogHelper(this,
                R.string.init_alert, R.string.can_not_share, R.string.i_see);
        shareDialog.showWithListener(new DismissClickListener(this,shareDialog));
    }

    /**
     * The position and the dialog are handed to the positive-button listener, which acts on that
     * picture.
     */
    public void showShareInternetDialog(int position) {
        ConfirmCancelDialogHelper dialog = new ConfirmCancelDialogHelper(this,
                R.string.init_alert,
                R.string.share_in_internet_info);
        dialog.showWithPositiveListener(
                new PictureShareClickListener(this,dialog, position));
    }

    /**
     * A non-empty url is treated as a local path, and the picture is attached as a stream only
     * when that path is an existing regular file; a null or empty url gives a text/plain intent.
     * name is not used. The chooser lets the user pick the target app each time.
     */
    public void shareMedia(String name, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if ((url != null) && (!url.equals(""))) {
            File file = new File(url);
            if ((file != null) && file.exists() && file.isFile()) {
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
        } else {
            intent.setType("text/plain");
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.menu_list_share));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, getString(R.string.menu_list_share)));
    }

    
    /**
     * Same pattern as the share prompt: the position travels with the dialog to the delete
     * listener.
     */
    public void confirmDelete(int position) {
        ConfirmCancelDialogHelper dialog = new ConfirmCancelDialogHelper(this,
                R.string.menu_list_delete,
                R.string.delete_picture);
        dialog.showWithPositiveListener(
                new DeletePictureClickListener(this,dialog, position));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code with data triggers a send. The "bookmark" extra is passed on as the
        // renderer bookmark.
        if (data != null) {
            sendMedia(data.getStringExtra("bookmark"));
        }
    }

    /**
     * setContentView must come before initViews, which looks up views by id; initHelpers follows
     * because stopSlideshow needs its handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.display_image_pager);
        resultChanged = false;
        setupTitleBar("", R.drawable.back_button_selector, R.drawable.top_menu_button_selector);
        pictureManager = ImageLoaderConfig.getInstance(this);
        initViews();
        initHelpers();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lenovo.homecloud.TaskDownLoadProgressReceiver");
        refreshReceiver = new DownloadProgressReceiver(this); 
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(refreshReceiver, intentFilter);
    }
    
    /**
     * The stopped broadcast is sent before the receiver is removed and the fetcher cache is
     * closed.
     */
    @Override
    protected void onDestroy() {
        pictureManager = null;
        slideshowTask = null; 
        broadcastPlaybackState("action_media_to_renderer_stoped", new long[0]);
        unregisterReceiver(refreshReceiver);
        imageFetcher.closeCache();
        super.onDestroy();
    }

    /**
     * Back either ends a running slideshow and stays here, or finishes, reporting RESULT_OK only
     * when resultChanged is set. Other keys do nothing here, and false is returned for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (slideshowActive) {
                stopSlideshow();
            } else {
                if (resultChanged) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        }
        return false;
    }

    /**
     * setIntent must come first, because refreshFromIntent reads getIntent(); the adapter is
     * refreshed before jumping to the new position.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        refreshFromIntent();
        pager.getAdapter().notifyDataSetChanged();
        pager.setCurrentItem(currentIndex);
    }

    /**
     * A running slideshow is stopped, then the fetcher is told to end tasks early and its cache is
     * flushed; onResume turns early exit back off.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (slideshowActive) {
            stopSlideshow();
        }
        imageFetcher.setPauseWork(false);
        imageFetcher.setExitTasksEarly(true);
        imageFetcher.flushCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        CacheUtils.getCacheDirectory(this);
        imageFetcher.setExitTasksEarly(false);
    }

    /**
     * Registered before super.onStart and paired with the unregister call in onStop, which also
     * clears the fetcher cache.
     */
    @Override
    protected void onStart() {
        AndroidRenderer.registerStatusReceiver(mediaStateReceiver, this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AndroidRenderer.unregisterStatusReceiver(mediaStateReceiver, this);
        imageFetcher.clearCache();
    }
}
