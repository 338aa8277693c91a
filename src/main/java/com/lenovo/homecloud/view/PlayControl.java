/*
 * Panel that lists media renderers and starts playback of media on a chosen renderer. A renderer
 * list and a current renderer are static and shared by every instance, while each instance keeps
 * its own renderer contexts, keyed by bookmark. Construction runs setup, which registers a
 * broadcast receiver and creates the list adapter, and then initLayout, which inflates the views
 * and sets the buttons from the shared state. addPlayData adds or updates list entries. The playTo
 * methods use the given renderer bookmark, then the saved default, then open a device picker.
 * unregisterConnectivityReceiver releases the receiver and the contexts.
 */
package com.lenovo.homecloud.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.homecloud.BeaconApplication;
import com.lenovo.homecloud.PlayControlDetailActivity;
import com.lenovo.homecloud.R;
import com.lenovo.homecloud.SettingHCCBroadcastDeviceListActivity;
import com.lenovo.homecloud.browse2.PlayToListener;
import com.lenovo.homecloud.browse2.PlayToTaskFactory;
import com.lenovo.homecloud.content.MediaRendererState;
import com.lenovo.homecloud.data.SharedPrefsHelper;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.twonky.mediacontrol.MediaType;
import com.pv.twonky.mediacontrol.RendererContext;
import com.pv.twonky.mediacontrol.RendererStatus;
import com.pv.twonky.mediacontrol.RendererStatusAdapter;
import com.pv.util.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class PlayControl extends LinearLayout {

	
	/**
	 * Holds MediaRendererState entries in insertion order; findRenderer and updateEditButton read
	 * it, and clearRenderers empties it for every instance.
	 */
	static ArrayList renderers = new ArrayList();
	/**
	 * The selected renderer: a null bookmark selects the unconnected icon in updateControlButton,
	 * and refreshRenderer fills in its name, source and address.
	 */
	static MediaRendererState renderer = new MediaRendererState();
	

	private TextView wifiButton;
	private TextView controlButton;
	TextView editButton;
	private ListView deviceList;
	private TextView rendererNameView;
	
	/**
	 * Created in setup and attached to the device list in initLayout.
	 */
	PlayListAdapter rendererListAdapter ;
	/*************** guide ***************/
	private ImageView guideImage;
	ImageView guideArrow;
	private ImageView guideBackground;
	private ImageView guideImage1;
	private ImageView guideImage2;
	private TextView guideText1;
	private TextView guideText2;
	private TextView guideText3;
	private ImageView guideImage3;
	boolean editMode = false;
	
	/**************** 投放 ***************/
	
	View.OnClickListener clickListener = new PlayControlClickListener(this);
    AdapterView.OnItemClickListener itemClickListener = new PlayControlItemClickListener(
            this);
    RendererStatusAdapter rendererStatusListener = new PlayControlRendererListener(
            this);
    /**
     * Contexts that addPlayData listens to, by renderer bookmark; unregisterConnectivityReceiver
     * closes them.
     */
    private HashMap rendererContexts = new HashMap();
    Handler handler = new RendererStatusHandler(this);

    /**
     * Passed to every task that the playTo methods create.
     */
    PlayToListener rendererListener = new PlayToResultListener(this);

    /**************** 网络监听 ***************/

    private BroadcastReceiver receiver = new ConnectivityReceiver(this);
    
	
	public PlayControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		// setup must run first. It creates the list adapter that initLayout attaches, and it
		// registers a receiver that unregisterConnectivityReceiver must later release.
		setup();
		initLayout();
	}

	public PlayControl(Context context) {
		super(context);
		setup();
		initLayout();
	}

	/***********************************************/

	/**
	 * check if the renderer exist
	 * @return index of the renderer in the list, or -1
	 */
    int findRenderer(String rendererBookmark) {
        if (rendererBookmark == null) {
            Log.e("PlayControl", "getExistRenderer param is null!!!");
        }

        for (int i = 0; i < renderers.size(); i++) {
            if (((MediaRendererState) renderers.get(i)).getBookmark().matches(
                    rendererBookmark)) {
                return i;
            }
        }

        return -1;
    }
    
    /**
     * The renderer travels as a Serializable extra under "renderer_data", so MediaRendererState
     * must be Serializable.
     */
    void openDetail(MediaRendererState renderer){
        Intent intent = new Intent(getContext(), PlayControlDetailActivity.class);
        Bundle bundle = new Bundle();
        
        bundle.putSerializable("renderer_data", renderer);
        intent.putExtras(bundle);
        getContext().startActivity(intent);
    }
    
    /**
     * One flag marks the media type: image, audio or video. The comparison ignores case, and a
     * null or unknown type leaves all three false.
     */
    private void setMediaType(MediaRendererState vo, String type) {
        vo.setPlayingImage(false);
        vo.setPlayingAudio(false);
        vo.setPlayingVideo(false);

        if (MediaType.IMAGE.toString().equalsIgnoreCase(type)) {
            vo.setPlayingImage(true);
        } else if (MediaType.AUDIO.toString().equalsIgnoreCase(type)) {
            vo.setPlayingAudio(true);
        } else if (MediaType.VIDEO.toString().equalsIgnoreCase(type)) {
            vo.setPlayingVideo(true);
        }
    }

    void addPlayData(String rendererBookmark, String mediaType,
            RendererStatus status, String rendererName) {
        if (rendererBookmark == null
                || TextUtils.isEmpty(rendererBookmark)) {
            Log.e("PlayControl", "addPlayData param is null!!!");
            return;
        }
        // A renderer context is created and listened to once per renderer for this control; the
        // list is shared by all controls, so each one needs its own. A failure is logged and the
        // list still updates.
        if (!rendererContexts.containsKey(rendererBookmark)) {
            RendererContext renderContext = MediaControl.createRendererContext();
            if (renderContext == null) {
                Log.e("PlayControl", "Error creating context: "
                        + MediaControlResult.getLastResult());
            } else {
                renderContext.goBookmark(Bookmark.toBookmark(rendererBookmark));
                renderContext.addRendererStatusListener(rendererStatusListener);
                rendererContexts.put(rendererBookmark, renderContext);
            }
        }

        // Looked up after the context step, so a renderer that is already listed keeps a single
        // entry.
        int exist = findRenderer(rendererBookmark);

        if (exist >= 0) {
            // A null status keeps the previous one, but the media type is reset on every call, and
            // an unknown type clears all three flags.
            if (status != null) {
                ((MediaRendererState) renderers.get(exist)).setStatus(status);
            }
            setMediaType((MediaRendererState) renderers.get(exist), mediaType);
        } else {
            // A new entry takes source "twonky", the bookmark converted by Bookmark.toBookmark and
            // the given name, and is appended at the end of the list.
            MediaRendererState renderer = new MediaRendererState();
            renderer.setSource("twonky");
            renderer.setBookmark(Bookmark.toBookmark(rendererBookmark));
            renderer.setDeviceName(rendererName);
            if (status != null) {
                renderer.setStatus(status);
            }
            setMediaType(renderer, mediaType);

            renderers.add(renderer);
        }

        // The list now has at least one entry, so the edit button is enabled along with the
        // refresh.
        if (rendererListAdapter != null) {
            editButton.setEnabled(true);
            rendererListAdapter.notifyDataSetChanged();
        }
        
    }
	
	/**
	 * Returns false for a null context or when there is no active network; otherwise it reports
	 * that network's isAvailable.
	 */
	private boolean isNetworkAvailable(Context context) {
		if(context!=null){
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
	        if(networkInfo!=null){
	        	return networkInfo.isAvailable();
	        }else{
	        	return false;
	        }
		}
	    return false;
	}
    /**
     * Only empties the shared list; adapters are not notified and no renderer context is closed.
     */
    static public void clearRenderers(){
    	renderers.clear();
    }

    private void setup() {
    	registerConnectivityReceiver();
    	rendererListAdapter = new PlayListAdapter(this);
    }

    /**
     * Needs the inflated layout, so it runs inside initLayout. The guide is shown only when the
     * "guide_play_control" preference is true; otherwise the views keep the layout's visibility.
     */
    private void initGuide() {
        guideBackground = (ImageView) findViewById(R.id.guide_bg);

        guideImage1 = (ImageView) findViewById(R.id.guide_play_control_image1_1);
        guideImage2 = (ImageView) findViewById(R.id.guide_play_control_image1_2);
        
        guideText1 = (TextView) findViewById(R.id.guide_play_control_text1);
        guideText2 = (TextView) findViewById(R.id.guide_play_control_text2);
        
        guideImage3 = (ImageView) findViewById(R.id.guide_play_control_image3);
        
        guideText3 = (TextView) findViewById(R.id.guide_play_control_text3);
        guideText2.setText(getResources().getString(R.string.beacon_remote_control)
                + "\n"
                + getResources().getString(
                        R.string.beacon_remote_control_prompt));


        if (SharedPrefsHelper.getBooleanValue("guide_play_control")) {
            setGuideVisible(VISIBLE);
        }
        
        guideBackground.setOnClickListener(clickListener);
    }

	
    /**
     * Does nothing until setGuideViews has supplied an arrow.
     */
    final void playArrowAnimation() {
        if (guideArrow == null) {
            return;
        }
        HideAnimationListener listener = new HideAnimationListener(this);
        
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 2, 1, 2,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        scaleAnimation.setDuration(1000);
        
        TranslateAnimation translateAnimation = new TranslateAnimation(1, 1, 1, -10);
        translateAnimation.setDuration(500);
        translateAnimation.setRepeatCount(5);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        translateAnimation.setInterpolator(new AccelerateInterpolator());
        
        guideArrow.setVisibility(View.VISIBLE);
        // With repeatCount 5 and REVERSE mode, the fade plays six 500 ms passes, about 3 s,
        // alternating 0.1 to 1.0 and back, and the listener receives its callbacks.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setRepeatCount(5);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setAnimationListener(listener);
        guideArrow.startAnimation(alphaAnimation);
    }

    
    /**
     * Only the top drawable changes: the plain selector with no renderer bookmark, the connect
     * selector otherwise.
     */
    private void updateControlButton(){
    	if(renderer.getBookmark()==null){
    		Drawable top = getContext().getResources().getDrawable(
        			R.drawable.play_control_media_bt_selector);
        	controlButton.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
    	}else{
    		Drawable top = getContext().getResources().getDrawable(
        			R.drawable.play_control_media_bt_connect_selector);
        	controlButton.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
    	}
    }
    
    /**
     * 控制wifi按钮使能
     */
    final void updateWifiButton(){
    	// Uses the application context, so the check does not depend on this view's context.
    	if (isNetworkAvailable(this.getContext().getApplicationContext()) ) {
            Log.d("PlayControl", "isNetworkConnected");
            wifiButton.setEnabled(true);
        } else {
            Log.d("PlayControl", "isNetworkDisconnected");
            wifiButton.setEnabled(false);
        }
    }
    
    /**
     * 控制编辑按钮使能
     */
    final void updateEditButton(){
        // With an empty list, the selected state is also cleared, so a disabled button never shows
        // as selected.
        if (renderers.isEmpty()) {
            editButton.setSelected(false);
            editButton.setEnabled(false);
        }else{
        	editButton.setEnabled(true);
        }
    }
    
    /**
     * Changes only the guide views found in initGuide; the image and arrow from setGuideViews are
     * left alone.
     */
    final void setGuideVisible(int visible){
        guideBackground.setVisibility(visible);

        guideImage1.setVisibility(visible);
        guideImage2.setVisibility(visible);

        guideText1.setVisibility(visible);
        guideText2.setVisibility(visible);
        
        guideText3.setVisibility(visible);
        guideImage3.setVisibility(visible);
    }
    
    
    /**
     * Inflates first, because initGuide and every findViewById after it need the views. The
     * adapter comes from setup, so setup must already have run. The button states are read once
     * here and later refreshed by the update methods.
     */
    protected void initLayout() {
        inflate(getContext(), R.layout.play_control_device_list, this);

        initGuide();
        deviceList = (ListView) findViewById(R.id.device_list);
        deviceList.setAdapter(rendererListAdapter);
        deviceList.setOnItemClickListener(itemClickListener);

        wifiButton = (TextView) findViewById(R.id.wifi_bt);
        controlButton = (TextView) findViewById(R.id.control_bt);
        editButton = (TextView) findViewById(R.id.edit_bt);

        wifiButton.setOnClickListener(clickListener);
        controlButton.setOnClickListener(clickListener);
        editButton.setOnClickListener(clickListener);
        
        rendererNameView = (TextView)findViewById(R.id.renderer_name);
		rendererNameView.setOnClickListener(clickListener);

        // Both texts show the shared renderer's name, so every panel starts with the same
        // selection.
        rendererNameView.setText(renderer.getDeviceName());
        wifiButton.setText(renderer.getDeviceName());
        
        this.setOnClickListener(clickListener);
        
        updateEditButton();
        
        updateWifiButton();
        
        updateControlButton();
    }

    /**
     * These views live outside this layout; the arrow is the target of playArrowAnimation.
     */
    public void setGuideViews(ImageView image, ImageView arrow) {
        guideImage = image;
        guideArrow = arrow;
    }

    /**
     * A null mediaMark or context is logged and ignored. A null rendererMark is replaced by the
     * default saved for playType; if none exists, the device picker opens with request code 1, and
     * context must then be an Activity. Otherwise a bookmark task starts at once.
     */
    public void playToRenderer(String rendererMark, String mediaMark,
            Context context, int playType) {
        if (mediaMark == null || context == null) {
            Log.e("PlayControl", "playTo() param is null!!!");
            return;
        }
        
        Log.d("PlayControl", "rendenerMark = " + rendererMark);
        Log.d("PlayControl", "mediaMark = " + mediaMark);
        if (rendererMark == null) {
            rendererMark = SettingHCCBroadcastDeviceListActivity.queryDefaultBookmark(
                    context, playType);
        }

        if (rendererMark == null) {
            Intent intent = new Intent(context,
                    SettingHCCBroadcastDeviceListActivity.class);
            intent.putExtra("mediamark", mediaMark);
            intent.putExtra("fromType", playType);
            intent.putExtra("renderer_device_screen_bg", 1);

            ((Activity) context).startActivityForResult(intent, 1);
        } else {
            PlayToTaskFactory.getInstance().createBookmarkTask(
                    rendererListener, rendererMark, mediaMark);
        }
    }

    /**
     * fileMetadata, title and context must be non-null; albumArtUri is passed on without a check.
     */
    public void playToRendererWithData(String rendererMark,
            String fileMetadata, String title, String albumArtUri,
            Context context, int playType) {
        if (fileMetadata == null || title == null || context == null) {
            Log.e("PlayControl", "playTo() param is null!!!");
            return;
        }
        
        Log.d("PlayControl", "rendenerMark = " + rendererMark);
        if (rendererMark == null) {
            rendererMark = SettingHCCBroadcastDeviceListActivity.queryDefaultBookmark(
                    context, playType);
        }

        // Unlike playToRenderer, the picker receives only the play type and the background flag,
        // not the metadata or the title.
        if (rendererMark == null) {
            Intent intent = new Intent(context,
                    SettingHCCBroadcastDeviceListActivity.class);
            intent.putExtra("fromType", playType);
            intent.putExtra("renderer_device_screen_bg", 1);
            
            ((Activity) context).startActivityForResult(intent, 1);
        } else {
            PlayToTaskFactory.getInstance().createMetadataTask(
                    rendererListener, rendererMark, fileMetadata,
                    title, albumArtUri);
        }
    }

    /**
     * A null mediaList or context is logged and ignored. The list goes to the picker as a string
     * array list, so its elements must be Strings.
     */
    public void playToRendererList(String rendererMark,
            ArrayList mediaList, Context context, int playType) {
        if (mediaList == null || context == null) {
            Log.e("PlayControl", "playTo() param is null!!!");
            return;
        }
        
        Log.d("PlayControl", "rendenerMark = " + rendererMark);
        if (rendererMark == null) {
            rendererMark = SettingHCCBroadcastDeviceListActivity.queryDefaultBookmark(
                    context, playType);
        }

        if (rendererMark == null) {
            Intent intent = new Intent(context,
                    SettingHCCBroadcastDeviceListActivity.class);
            intent.putExtra("fromType", playType);
            intent.putExtra("renderer_device_screen_bg", 1);

            // The picker receives the whole list under "media_play_list".
            intent.putStringArrayListExtra("media_play_list", mediaList);
            ((Activity) context).startActivityForResult(intent, 1);
        } else {
            PlayToTaskFactory.getInstance().createListTask(rendererListener,
                    rendererMark, mediaList);
        }
    }
	
	/**
	 * 从全局变量中获取屏显设备名称
	 */
	public void refreshRenderer(){
		if( ((BeaconApplication) this.getContext().getApplicationContext()).getRenderUdn()!=null){
            renderer.setSource("hcc");
            renderer.setDeviceName(((BeaconApplication) this.getContext()
                    .getApplicationContext()).getRenderName());
            renderer.setConnectIp(((BeaconApplication) this.getContext()
                    .getApplicationContext()).getHccDevice().getExtra());
            wifiButton.setText(renderer.getDeviceName());
            rendererNameView.setText(renderer.getDeviceName());
        }
	}
	
	public void registerConnectivityReceiver()
    {
    	IntentFilter filter = new IntentFilter();
    	filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    	filter.addAction("action_add_play_to");
    	this.getContext().registerReceiver(receiver, filter);
    }
    
    public void unregisterConnectivityReceiver()
    {
    	// Must pair with one registerConnectivityReceiver call. Unregistering a receiver that
    	// is not registered throws IllegalArgumentException.
    	this.getContext().unregisterReceiver(receiver);
    	// Each context is closed and the map is cleared, so a later addPlayData creates fresh
    	// contexts.
    	for (Object context : rendererContexts.values()) {
    		((RendererContext) context).close();
    	}
    	rendererContexts.clear();
    }

	/**
	 * 刷新显示内容，设备列表、全局变量
	 */
	public void refreshControls() {
		updateEditButton();

		updateControlButton();
		
		if (SharedPrefsHelper.getBooleanValue("guide_play_control")) {
            setGuideVisible(VISIBLE);
        }else{
            setGuideVisible(GONE);
        }
	}

}
