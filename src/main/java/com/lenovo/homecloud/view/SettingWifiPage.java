/*
 * Page that lists Wi-Fi networks reported by the device and opens SettingWifiConnectActivity to
 * join one. startScan shows the progress bar, disables the scan button and starts the list
 * request, whose results go to scanListener. The list is filled through wifiAdapter and handles
 * taps with itemClickListener. Results from the connect activity come back through
 * onActivityResult, which either hands control to the host callback or scans again. windowStyle, 0
 * or 1, picks the layout and the item colors and backgrounds.
 */
package com.lenovo.homecloud.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.SettingWifiConnectActivity;
import com.lenovo.homecloud.asynctask.SoapRequestTask;
import com.lenovo.homecloud.content.WifiData;
import com.lenovo.homecloud.network.RequestListener;
import com.lenovo.homecloud.network.ServiceRequestFactory;

import java.util.ArrayList;

public class SettingWifiPage extends BasePageView implements View.OnClickListener {

    ProgressBar refreshProgress;
    ListView wifiList;
    Button wifiButton;
    TextView footerText;
    View footerView;
    SoapRequestTask scanTask;
    WifiListAdapter wifiAdapter;
    ArrayList wifiItems = new ArrayList();
    private Animation spinnerAnimation;
    /**
     * Indexed by windowStyle, so any value other than 0 or 1 throws in init.
     */
    private int[] layoutIds = {
            R.layout.setting_wifi_page,
            R.layout.setting_wifi_page_dark
    };
    private OnTextSelectedListener callback;

    public WifiData selectedNetwork = null;
    /**
     * A cancelled connect activity triggers a rescan only when this is true; onActivityResult
     * clears it after every result.
     */
    boolean awaitingResult = false;

    AdapterView.OnItemClickListener itemClickListener = new WifiItemClickListener(this);

    // WiFi 列表查询的回调接口
    RequestListener scanListener = new WifiScanCallback(this);

    /** List item background drawables per window style */
    int[][] itemBackgrounds;
    int[] itemTextColors;
    int[] singleItemBackgrounds;
    
    int windowStyle;

    public SettingWifiPage(Context context, int windowStyle, OnTextSelectedListener callback) {
        super(context);
        this.windowStyle = windowStyle;
        this.callback = callback;
        // initAnimation creates wifiAdapter, so it must run before init attaches the adapter to
        // the list; windowStyle must be set before init indexes layoutIds.
        initAnimation();
        init();
    }

    public SettingWifiPage(Context context, AttributeSet attrs) {
        // On this path windowStyle keeps its default 0 and callback stays null, so a successful
        // connect leads to a rescan.
        super(context, attrs);
        initAnimation();
        init();
    }

    /**
     * Request code 2 routes the result to the first case of onActivityResult.
     */
    final void connectToWifi(WifiData wifi) {
        Intent intent = new Intent(getContext(), SettingWifiConnectActivity.class);
        intent.putExtra("userName", wifi.getWifiName());
        intent.putExtra("hwaddr", wifi.getWifiHwAddr());
        intent.putExtra("title", wifi.getWifiName());
        intent.putExtra("window_style", windowStyle);
        ((Activity) getContext()).startActivityForResult(intent, 2);
    }

    private void initAnimation() {
        // 适配器
        wifiAdapter = new WifiListAdapter(this);
        
        spinnerAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.task_backup);
        // Repeats forever at constant speed.
        spinnerAnimation.setRepeatCount(Animation.INFINITE);
        spinnerAnimation.setRepeatMode(Animation.RESTART);
        spinnerAnimation.setInterpolator(new LinearInterpolator());

        itemBackgrounds = new int[][]{{
                R.drawable.list_light_top_selector, 
                R.drawable.list_light_center_selector,
                R.drawable.list_light_bottom_selector
                },
                { R.drawable.language_top_selector,
                R.drawable.language_center_selector,
                R.drawable.language_bottom_selector
                }};
        itemTextColors = new int[]{R.color.black, R.color.media_list_item_title};
        singleItemBackgrounds = new int[]{R.drawable.list_light_single_selector, R.drawable.language_single_selector};
    }

    private void startScan() {
        refreshProgress.setVisibility(View.VISIBLE);
        wifiButton.setEnabled(false);
        scanTask = ServiceRequestFactory.getInstance().wifiApListGet(scanListener);
    }

    /** 有回调时跳转页面，否则重新扫描 */
    final void refreshOrScan() {
        if (callback != null) {
            callback.onTextSelected(null);
        } else {
            startScan();
        }
    }

    @Override
    protected void init() {
        super.init();
        inflate(getContext(), layoutIds[windowStyle] , this);

        refreshProgress = (ProgressBar) findViewById(R.id.refresh_btn);
        wifiList = (ListView) findViewById(R.id.wifi_list);
        wifiButton = (Button) findViewById(R.id.wifi_button);

        final LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = layoutInflater.inflate(R.layout.setting_wifi_list_footer, null, false);
        footerText = (TextView) footerView.findViewById(R.id.text);
        footerText.setOnClickListener(this);
        // Tapping the footer text opens the connect activity without a chosen network.
        wifiList.addFooterView(footerView);

        wifiList.setAdapter(wifiAdapter);
        wifiList.setOnItemClickListener(itemClickListener);
        wifiList.setVisibility(View.INVISIBLE);
        wifiButton.setOnClickListener(this);

        // Style 1 scans on each resume instead; the other style scans once here, through the
        // button's click handler.
        if (windowStyle != 1) {
            wifiButton.performClick();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    refreshOrScan();
                } else if (resultCode == Activity.RESULT_CANCELED && awaitingResult == true) {
                    startScan();
                }
                break;
            // This class starts no activity with request code 1; a success result for it triggers
            // a rescan.
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    startScan();
                }
                break;
        }
        awaitingResult = false;
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        if (windowStyle == 1) {
            wifiButton.performClick();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // A scan still running when the page pauses is cancelled, with interruption allowed.
        if (scanTask != null && scanTask.getStatus() == AsyncTask.Status.RUNNING) {
            scanTask.cancel(true);
        }
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.refresh_btn:
            case R.id.wifi_button:
                startScan();
                break;
            case R.id.text:
                // No network name or address is passed, only the footer text as the title and the
                // window style.
                intent = new Intent(getContext(), SettingWifiConnectActivity.class);
                intent.putExtra("title", footerText.getText());
                intent.putExtra("window_style", windowStyle);
                ((Activity) getContext()).startActivityForResult(intent, 2);
                break;
        }
    }
}
