/*
 * Walks the user through three setup pages in a pager, keeping the title, three indicator images
 * and the back and skip controls in step with currentTab. Every page change goes through
 * switchTab, which pauses the page being left, resumes the page being entered, and then updates
 * the title, the pager position and the indicators. Steps advance either from page callbacks
 * through onTextSelected or from the skip control. The last step logs in as "admin", either
 * directly or, when skipped, after a confirmation dialog.
 */
package com.lenovo.homecloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.dialog.ConfirmCancelDialogHelper;
import com.lenovo.homecloud.network.ServiceRequestFactory;
import com.lenovo.homecloud.view.AccountSettingPage;
import com.lenovo.homecloud.view.BasePageView;
import com.lenovo.homecloud.view.EmailUploadView;
import com.lenovo.homecloud.view.OnTextSelectedListener;
import com.lenovo.homecloud.view.SettingWifiPage;

import java.util.ArrayList;
import java.util.List;

public class InitializeTabActivity extends BaseActivity implements OnTextSelectedListener {
	private ImageButton backButton;
	private TextView skipButton;
	private TextView titleView;
	private List indicators;
	private List pages;
	private PagingViewPager pager;

	/**
	 * This index selects from pages, indicators and the title array at once, so it must stay
	 * within 0 to 2. Its starting value comes from the "tabIndex" extra.
	 */
	private int currentTab = 0;
	private String email;

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.back_button);
		skipButton = (TextView) findViewById(R.id.skip_button);
		titleView = (TextView) findViewById(R.id.title);

		backButton.setOnClickListener(this);
		skipButton.setOnClickListener(this);

		indicators = new ArrayList();
		indicators.add(findViewById(R.id.page1));
		indicators.add(findViewById(R.id.page2));
		indicators.add(findViewById(R.id.page3));

		// The title array needs at least one entry per page, because it is indexed by currentTab.
		titleView.setText(getResources().getTextArray(R.array.initialize_page_title)[currentTab]);
		
		initPager();
	}

	private void updateIndicators(int selected) {
		for (int i = 0, j = indicators.size(); i < j; i++) {
			if (i == selected) {
				((ImageView) indicators.get(i)).setSelected(true);
			} else {
				((ImageView) indicators.get(i)).setSelected(false);
			}
		}

		// The switch reads currentTab rather than the selected argument; every caller passes
		// currentTab, so the two agree. Tab 0 hides skip, tab 1 shows it as "next", and tab 2
		// shows it as "finish".
		switch (currentTab) {
		case 0:
			skipButton.setVisibility(View.INVISIBLE);
			break;
		case 1:
			skipButton.setVisibility(View.VISIBLE);
			skipButton.setText(R.string.setting_wifi_next_button);
			break;
		case 2:
			skipButton.setVisibility(View.VISIBLE);
			skipButton.setText(R.string.finish);
			break;
		}
	}

	private void initPager() {
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.layout_initialize);
		pager = new PagingViewPager(this);
		pager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		pager.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);

		pages = new ArrayList();

		// 构造设置账号界面
		AccountSettingPage accountPage = new AccountSettingPage(this, this);
		pages.add(accountPage);

		// 构造wifi界面
		SettingWifiPage wifiPage = new SettingWifiPage(this, 1, this);
		pages.add(wifiPage);

		// 构造email页面
		EmailUploadView emailUploadView = new EmailUploadView(this,this);
		pages.add(emailUploadView);

		ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(this, pages);
		pager.setAdapter(pagerAdapter);
		// The pager is moved to the starting tab before the indicators are set, so a tabIndex of 2
		// opens directly on the third page.
		pager.setCurrentItem(currentTab);
		updateIndicators(currentTab);
		contentLayout.addView(pager);
	}
	
	/**
	 * There is no bounds check here, so callers must keep the index in range: back moves only when
	 * the tab is above 0, and forward moves only from tabs 0 and 1. For example, moving from tab 1
	 * with delta 1 pauses page 1, resumes page 2 and shows title index 2.
	 */
	private void switchTab(int delta) {
		((BasePageView) pages.get(currentTab)).onPause();
		currentTab += delta;
		titleView.setText(getResources().getTextArray(R.array.initialize_page_title)[currentTab]);
		((BasePageView) pages.get(currentTab)).onResume();
		pager.setCurrentItem(currentTab);
		updateIndicators(currentTab);
	}

	@Override
	public void onTextSelected(String selectedText) {
		switch (currentTab) {
		case 0:
			// The text reported by the first page is stored and later passed to the third page
			// when the user moves there from tab 1.
			this.email = selectedText;
			switchTab(1);
			break;
		case 1:
			// 发送
			ServiceRequestFactory.getInstance().initStepFinishedSet("wifi",null);
			switchTab(1);
			((EmailUploadView)pages.get(currentTab)).setEmail(email);
			break;
		case 2:
			// login as admin
			DeviceLoginHelper loginHelper = new DeviceLoginHelper(this, "admin", SessionState.getPassword(), true);
			loginHelper.connect();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the page that is currently shown receives the forwarded result.
		super.onActivityResult(requestCode, resultCode, data);
		((BasePageView)pages.get(currentTab)).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			if (currentTab > 0) {
				// 如果当前tab不在第一页，返回则跳转到前一页，否则关闭当前页
				switchTab(-1);
			} else {
				finish();
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
			}
			break;
		case R.id.skip_button:
			// 如果当前页面不在最后一页，则跳转至下一页，如果在最后一页，点击完成后完成初始化过程
			switch (currentTab) {
			case 1:
				// 跳转至下一页
				ServiceRequestFactory.getInstance().initStepFinishedSet("wifi",null);
				switchTab(1);
				((EmailUploadView) pages.get(currentTab)).setEmail(email);
				break;
			case 2:
				// 跳过E-mail设置
				ConfirmCancelDialogHelper helper = new ConfirmCancelDialogHelper(this, R.string.init_alert, R.string.lenovo_id_skip_confirm, R.string.confirm, R.string.cancel);
				helper.showWithPositiveListener(new AdminLoginClickListener(this, helper));
				break;
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_initialize);
		currentTab = getIntent().getIntExtra("tabIndex", 0);
		// The session values are set on every creation, before initViews builds the pages.
		SessionState.setUserName("admin");
		SessionState.setPassword("admin");
		SessionState.setDeviceKey("11111111111111111111111111111111");
		initViews();
	}

	@Override
	protected void onDestroy() {
		((BasePageView)pages.get(currentTab)).onShow();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		((BasePageView)pages.get(currentTab)).onResume();
		super.onResume();
	}
}
