/*
 * Shows one help entry from the Intent extras "title", "detail" and "pos", with the title bar
 * reading "Q" followed by pos. Only when pos is "6" does the detail go through buildSpannedDetail,
 * which replaces "[playto]" tokens with an inline image. Any other detail is set as plain text.
 */
package com.lenovo.homecloud;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingHelpItemDetailActivity extends BaseActivity {

	private TextView mTitle;
	private TextView mDetail;

	private Pattern tokenPattern;
	private String titleText, detail, pos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_hcc_help_list_item_detail);
		loadContent();
	}

	/**
	 * Replaces each "[playto]" token in s with the play_to image; other bracketed tokens stay as
	 * plain text. tokenPattern must be compiled before this is called.
	 */
	private SpannableStringBuilder buildSpannedDetail(String s) {
		SpannableStringBuilder mSpannableString = new SpannableStringBuilder(s);
		int start = 0, end = 0;
		Matcher mMatcher = tokenPattern.matcher(s);
		while (mMatcher.find()) {
			start = mMatcher.start();
			end = mMatcher.end();
			// The substring strips the brackets: for "[playto]" at 10..18, substring(11, 17) is
			// "playto". The span then covers the whole token, brackets included, so the image
			// replaces all of it.
			if (s.substring(start + 1, end - 1).equals("playto")) {
				Drawable mDrawable = SettingHelpItemDetailActivity.this.getResources().getDrawable(R.drawable.play_to);
				// The bounds are moved up 14 px from the baseline-aligned position, so the image
				// sits higher against the text.
				mDrawable.setBounds(0, -14, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight() - 14);
				ImageSpan mImageSpan = new ImageSpan(mDrawable,DynamicDrawableSpan.ALIGN_BASELINE);
				mSpannableString.setSpan(mImageSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return mSpannableString;
	}

	private void loadContent() {
		Intent intent = getIntent();
		titleText = intent.getStringExtra("title");
		detail = intent.getStringExtra("detail");
		pos = intent.getStringExtra("pos");

		mTitle = (TextView) findViewById(R.id.help_item_title);
		mDetail = (TextView) findViewById(R.id.help_item_detail);
		mTitle.setText(titleText);
		// The "pos" extra is required: if it is missing, pos is null and this call throws
		// NullPointerException.
		if (pos.equals("6")) {
			tokenPattern = Pattern.compile(String.format("(\\[(\\S+?)\\])"));
			mDetail.setText(buildSpannedDetail(detail));
		} else {
			mDetail.setText(detail);
		}
		// Set after the content is loaded, so pos "6" gives the title "Q6".
		setupTitleBar("Q"+pos, R.drawable.back_button_selector, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			finish();
			break;
		default:
			break;
		}
	}
}
