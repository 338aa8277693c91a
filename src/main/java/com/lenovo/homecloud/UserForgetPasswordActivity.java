/*
 * Lets a user request a password reset by giving an account and an email address. initViews fills
 * the account from the "account" intent extra and sets up an email autocomplete dropdown aligned
 * under the email field. The drop-down icon opens a popup of the usernames stored for this device
 * in SettingColumns. The send button shakes the first empty field, and when both fields are filled
 * it calls userForgetPassword with a ForgetPasswordCallback that holds this activity.
 */
package com.lenovo.homecloud;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.homecloud.dialog.CircleProgressDialog;
import com.lenovo.homecloud.data.SettingColumns;
import com.lenovo.homecloud.network.RequestListener;
import com.lenovo.homecloud.network.ServiceRequestFactory;
import com.lenovo.homecloud.view.EmailView;

import java.util.ArrayList;

public class UserForgetPasswordActivity extends BaseActivity {
	
	private RelativeLayout accountLayout;
	private RelativeLayout emailLayout;
	private ImageView dropDownIcon;
	private EmailView emailInput;
	EditText accountInput;
	private TextView emailPrompt;
	private Button sendButton;
	PopupWindow accountPopup;
	private ListView accountList;

	private RequestListener forgetPasswordCallback = new ForgetPasswordCallback(this);
	
	/**
	 * Not created in this class; onDestroy only dismisses it if it is showing.
	 */
	CircleProgressDialog loadingDialog;
	
	private void initViews() {
		// title and leftButton come from BaseActivity; onCreate calls initViews only after
		// setupTitleBar.
		title.setPadding(getResources().getDimensionPixelOffset(R.dimen.media_top_menu_paddingL), 0, 0, 0);
		
		accountLayout = (RelativeLayout) findViewById(R.id.account_layout);
		emailLayout = (RelativeLayout) findViewById(R.id.email_layout);
		dropDownIcon = (ImageView) findViewById(R.id.drop_down_icon);
		accountInput = (EditText) findViewById(R.id.local_account);
		emailInput = (EmailView) findViewById(R.id.email_input);
		emailPrompt = (TextView) findViewById(R.id.email_prompt);
		sendButton = (Button) findViewById(R.id.send_button);
		
		sendButton.setOnClickListener(this);
		dropDownIcon.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		
		accountInput.setText(getIntent().getStringExtra("account"));
		// Moves the cursor to the end of the prefilled account text.
		accountInput.setSelection(accountInput.getText().toString().length());
		// prompt is the label's text width plus padding on both sides. The adapter gets one more
		// padding, and the dropdown is shifted left by prompt plus 3 px. For example, text 60 and
		// padding 10 give prompt 80, an adapter width of 90 and an offset of -83.
		float prompt = emailPrompt.getPaint().measureText(getString(R.string.email)) + getResources().getDimensionPixelSize(R.dimen.common_text_padding) * 2;
		AutoCompleteAdapter adapter = new AutoCompleteAdapter(this, (int) prompt + getResources().getDimensionPixelSize(R.dimen.common_text_padding));
		emailInput.setAdapter(adapter);
		// Popup width is the screen width minus the left margin on both sides; for example, 720 -
		// 2*30 = 660.
		int popWidth = ((BeaconApplication) getApplication()).getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.login_edit_margin_left) * 2;
		emailInput.setDropDownHorizontalOffset(- (int) prompt - 3);
		emailInput.setDropDownBackgroundResource(R.drawable.popup_bg_gray_dark);
		emailInput.setDropDownWidth(popWidth);
	}
	
	/**
	 * Collects usernames from rows whose deviceUuid equals getDeviceId_2(). It returns an empty
	 * list if the cursor is null or has no rows.
	 */
	private ArrayList loadLocalAccounts() {
		ArrayList list = new ArrayList();
		Cursor cursor = getContentResolver().query(SettingColumns.CONTENT_URI, null, "deviceUuid=?", 
				new String[]{((BeaconApplication) getApplication()).getDeviceId_2()}, null);
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				list.add(cursor.getString(cursor.getColumnIndex("username")));
			}
		}
        
        if (cursor != null) {
			cursor.close();
		}
        
		return list;
	}
	
	/**
	 * Builds the popup once, on the first call, so the account list is read from the database only
	 * then; later calls reuse it and just show it again under accountLayout.
	 */
	public void showAccountPopup() {
		if (accountPopup == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View menu = inflater.inflate(R.layout.local_account_popup, null);
			
			accountList = (ListView) menu.findViewById(R.id.account_list);
			accountList.setItemsCanFocus(false);
			accountList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			TextView prompt = (TextView) findViewById(R.id.local_account_prompt);
			int promptWidth = (int) (prompt.getPaint().measureText(getString(R.string.account_prompt)) + getResources().getDimensionPixelSize(R.dimen.common_text_padding) * 2);
			int popWidth = ((BeaconApplication) getApplication()).getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.login_edit_margin_left) * 2;
			accountList.setAdapter(new ForgetPasswordAccountListAdapter(this, this, loadLocalAccounts(), promptWidth));
			accountPopup = new PopupWindow(menu, popWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			accountList.setOnItemClickListener(new ForgetPasswordAccountItemClickListener(this));
		}
		
		accountPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_bg_gray_dark));
		accountPopup.showAsDropDown(accountLayout);
		accountPopup.update();
		accountPopup.setFocusable(true);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.drop_down_icon:
			showAccountPopup();
			break;
		case R.id.send_button:
			// Fields are checked in order and only for exact empty strings, so input of spaces
			// alone passes.
			if (accountInput.getText().toString().equals("")) {
				accountInput.requestFocus();
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake_x);
				accountLayout.startAnimation(shake);
			} else if (emailInput.getText().toString().equals("")) {
				emailInput.requestFocus();
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake_x);
				emailLayout.startAnimation(shake);
			} else  {
				// No loading dialog is shown here; the reply goes to forgetPasswordCallback.
				ServiceRequestFactory.getInstance().userForgetPassword(accountInput.getText().toString(), emailInput.getText().toString(), forgetPasswordCallback);
			}
			break;
		case R.id.left_button:
			finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_user_forget_password);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_title);
		setupTitleBar(getString(R.string.user_forget_password), R.drawable.back_button_selector, 0);
		
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		
		super.onDestroy();
	}
}
