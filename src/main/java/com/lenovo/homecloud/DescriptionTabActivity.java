/*
 * Shows a four-page swipeable introduction and closes with RESULT_OK when the back key is pressed
 * or when the skip view on any page is tapped. initPages inflates the four page layouts, hands
 * them in order to the pager adapter, attaches the pager's page-change and touch listeners, and
 * routes each page's skip view to this activity's onClick.
 */
package com.lenovo.homecloud;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DescriptionTabActivity extends BaseActivity
{
	private ViewPager viewPager;
	private List pages;
	private TextView skipButton;
	private TextView skipButtonTwo;
	private TextView skipButtonThree;
	private TextView skipButtonFour;
	
	private void initPages() {
		viewPager = (ViewPager) findViewById(R.id.view_pager_description);
		LayoutInflater inflater = this.getLayoutInflater();
		// Pages are inflated with no parent, so the pager adapter attaches them itself, and layout
		// attributes on each layout's root element are not applied at this point.
		pageOne =inflater.inflate(R.layout.description_page_one, null);
		pageTwo = inflater.inflate(R.layout.description_page_two, null);
		pageThree = inflater.inflate(R.layout.description_page_three, null);
		pageFour = inflater.inflate(R.layout.description_page_four, null);
		// List order is page order for the adapter: page one is index 0 and page four is index 3.
		pages = new ArrayList();
		pages.add(pageOne);
		pages.add(pageTwo);
		pages.add(pageThree);
		pages.add(pageFour);
		viewPager.setAdapter(new DescriptionPagerAdapter(this, pages));
		viewPager.setOnPageChangeListener(new DescriptionPageChangeListener(this));
		viewPager.setOnTouchListener(new TouchSwipeListener(this));
		// Each skip view is looked up inside its own inflated page rather than through the
		// activity, because the pages are not yet in the activity's view tree.
		skipButton = (TextView) pageOne.findViewById(R.id.skip_button);
		skipButton.setOnClickListener(this);
		skipButtonTwo = (TextView) pageTwo.findViewById(R.id.skip_button_two);
		skipButtonTwo.setOnClickListener(this);
		skipButtonThree = (TextView) pageThree.findViewById(R.id.skip_button_three);
		skipButtonThree.setOnClickListener(this);
		skipButtonFour = (TextView) pageFour.findViewById(R.id.skip_button_four);
		skipButtonFour.setOnClickListener(this);
	}
	
	int currentPage = 0;
	private View pageOne;
	private View pageTwo;
	private View pageThree;
	private View pageFour;
	float scrollOffset = 0;
	boolean touched = false; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_description);
		initialize();
	}
	
	@Override
	public void onBackPressed() {
		// The result is set before finishing so that the caller receives RESULT_OK.
		setResult(Activity.RESULT_OK);
		finish();
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
		super.onBackPressed();
	}

	private void initialize() {
		initPages();
	}

	@Override
	public void onClick(View v) {
		// All four skip ids act the same way: they set RESULT_OK and finish, with no exit
		// animation, unlike the back key.
		switch (v.getId()) {
			case R.id.skip_button:
				setResult(Activity.RESULT_OK);
				finish();
				break;
			case R.id.skip_button_two:
				setResult(Activity.RESULT_OK);
				finish();
				break;
			case R.id.skip_button_three:
				setResult(Activity.RESULT_OK);
				finish();
				break;
			case R.id.skip_button_four:
				setResult(Activity.RESULT_OK);
				finish();
				break;
		}
	}
}
