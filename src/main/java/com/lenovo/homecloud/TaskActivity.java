/*
 * Shows task progress, covering backup and sync according to the class comment, as two pages in a
 * ViewPager with two tab labels. initReceiver must run before initViews, because it builds the
 * pages list that the pager adapter receives. It also registers TaskProgressReceiver for three
 * progress actions, and onDestroy unregisters it. Tab clicks set the pager item.
 * TaskPageChangeListener, which receives this activity, can call updateTabs to restyle the labels.
 * Each page is shown in onResume and hidden in onDestroy.
 */
package com.lenovo.homecloud;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lenovo.homecloud.view.SettingScrollView;
import com.lenovo.homecloud.view.TaskPageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务activity 包含备份和同步
 */
public class TaskActivity extends BaseActivity {

	private ViewPager viewPager;
	List pages;
	private TextView tab1, tab2;
	private TaskProgressReceiver receiver;
	
	private void initReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lenovo.homecloud.TaskDownLoadProgressReceiver");
		filter.addAction("com.lenovo.homecloud.TaskDownLoadProgressReceiver.BackUp");
		filter.addAction("com.lenovo.homecloud.TaskDownLoadProgressReceiver.Sync");
		receiver = new TaskProgressReceiver(this);
		registerReceiver(receiver,filter);
		pages = new ArrayList();
		// Index 0 holds the page built with 1 and index 1 the page built with 2, matching tab1 and
		// tab2 and the pager positions they select.
		pages.add(new TaskPageView(this, 1));
		pages.add(new TaskPageView(this, 2));
	}

	/**
	 * The selected tab gets the focus background and the selected text color; the other tab loses
	 * its background and gets the unselected color. Any index other than 0 or 1 leaves both tabs
	 * unchanged.
	 */
	void updateTabs(int index) {
		if (index == 0) {
			tab1.setBackgroundResource(R.drawable.task_management_focus);
			tab1.setTextColor(this.getResources().getColor(R.color.tab_task_text));
			tab2.setBackgroundDrawable(null);
			tab2.setTextColor(this.getResources().getColor(R.color.tab_task_unselect));
		} else if (index == 1) {
			tab1.setBackgroundDrawable(null);
			tab1.setTextColor(this.getResources().getColor(R.color.tab_task_unselect));
			tab2.setBackgroundResource(R.drawable.task_management_focus);
			tab2.setTextColor(this.getResources().getColor(R.color.tab_task_text));
		} 
	}

	private void initViews() {
		tab1 = (TextView) findViewById(R.id.tab1);
		tab2 = (TextView) findViewById(R.id.tab2);
		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(new TaskPagerAdapter(this, pages));
		viewPager.setOnPageChangeListener(new TaskPageChangeListener(this));
	}

	@Override
	public void onClick(View v) {
		// The base class sees every click before the tab handling below.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tab1:
			viewPager.setCurrentItem(0);
			break;

		case R.id.tab2:
			viewPager.setCurrentItem(1);
			break;
		case R.id.left_button:
			// An open sliding drawer is closed first. Only when the drawer is closed or absent
			// does the screen finish, with the left-in, right-out animation.
			if (slidingDrawer != null && slidingDrawer.isOpened()) {
				slidingDrawer.close();
			} else {
				TaskActivity.this.finish();
				TaskActivity.this.overridePendingTransition(R.anim.left_in,
						R.anim.right_out);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.taskactivity_view);
        setupTitleBar(getString(R.string.task_title), R.drawable.back_button_selector, 0);
        initReceiver();
		initViews();
    }

	@Override
	protected void onDestroy() {
		if (pages != null) {
			// The cast requires every entry of pages to be a SettingScrollView, both here and in
			// onResume.
			for (Object v : pages) {
				((SettingScrollView) v).hide();
			}
		}
	    super.onDestroy();
	    // The receiver is registered in onCreate and unregistered only after super.onDestroy has
	    // run.
	    unregisterReceiver(receiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key follows the same drawer-first rule as the title's left button.
			if (slidingDrawer != null && slidingDrawer.isOpened()) {
				slidingDrawer.close();
			} else {
				TaskActivity.this.finish();
				TaskActivity.this.overridePendingTransition(R.anim.left_in,
						R.anim.right_out);
			}
			break;
		default:
			break;
		}
		// Returns false for every key, so the event is reported as not consumed, and
		// super.onKeyDown is never called.
		return false;
	}

	@Override
	protected void onResume() {
		if (pages != null) {
			for (Object v : pages) {
				((SettingScrollView) v).show();
			}
		}
		super.onResume();
	}

}
