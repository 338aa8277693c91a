/*
 * Shows the About screen. It puts the installed version name into its text and routes taps to the
 * local help screen, the user agreement screen, or an online help page opened in a browser. The
 * online page is picked from helpUrls by the prefix of the current locale string, and the first
 * entry is the fallback.
 */
package com.lenovo.homecloud;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

public class SettingHCCAboutActivity extends BaseActivity {
	private ScrollView scrollView;
	private TextView versionInfo;
	private TextView helpView;
	private TextView userAgreementView;
	/**
	 * The onClick branches map locale prefixes to indexes: 0 for en_ and for any prefix not
	 * listed, 1 zh_CN, 2 zh_HK, 3 any other zh_, 4 de_, 5 fr_, 6 es_, 7 ru_, 8 a string starting
	 * with cs.
	 */
	private String[] helpUrls = { "http://mobilesupport.vendor.example/us/en/products/desktops-and-all-in-ones/beacon-series/beacon",
			 "http://support1.vendor-cn.example/support/wsi/index.html", 
			 "http://mobilesupport.vendor.example/HK/zh/products/desktops-and-all-in-ones/beacon-series/beacon",
			 "http://mobilesupport.vendor.example/TW/zh/products/desktops-and-all-in-ones/beacon-series/beacon",
			 "http://mobilesupport.vendor.example/de/de/products/desktops-and-all-in-ones/beacon-series/beacon",
			 "http://mobilesupport.vendor.example/fr/fr/products/desktops-and-all-in-ones/beacon-series/beacon",
			 "http://mobilesupport.vendor.example/es/es/products/desktops-and-all-in-ones/beacon-series/beacon",
			 "http://mobilesupport.vendor.example/ru/ru/products/desktops-and-all-in-ones/beacon-series/beacon",
			 "http://mobilesupport.vendor.example/cz/cs/products/desktops-and-all-in-ones/beacon-series/beacon"};
	private TextView onlineHelpView;

	private void initViews() {
		scrollView = (ScrollView) findViewById(R.id.setting_hcc_about_scrollview);
		versionInfo = (TextView) findViewById(R.id.setting_hcc_version_number);
		helpView = (TextView) findViewById(R.id.setting_hcc_help);
		userAgreementView = (TextView) findViewById(R.id.setting_hcc_user_agreement);
		String version = getAppVersion();
		versionInfo.setText(getString(R.string.setting_hcc_version_number, version));
		onlineHelpView = (TextView) findViewById(R.id.setting_hcc_online_help); 

		onlineHelpView.setOnClickListener(this);
		userAgreementView.setOnClickListener(this);
		helpView.setOnClickListener(this);

	}

	/**
	 * 获取应用版本信息
	 */
	private String getAppVersion() {
		// Returns an empty string when the package lookup fails, and the version line then shows
		// it as is.
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = this.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(this.getApplication().getPackageName(), 0);

			// ---get the application name---
			String appName = pi.applicationInfo.loadLabel(this.getPackageManager()).toString();

			// ---get the version name---
			versionName = pi.versionName;
			System.out.println("appName:" + appName);
			System.out.println("versionName:" + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.left_button:
			this.finish();
			break;
		case R.id.setting_hcc_help:
			intent.setClass(SettingHCCAboutActivity.this, SettingHelpActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_hcc_online_help:
			// 按当前语言区域选择在线帮助地址
			Uri uri = Uri.parse(helpUrls[0]);
			// Locale.toString gives language_COUNTRY. For example, zh_TW passes the zh_ test but
			// neither zh_CN nor zh_HK, so it opens helpUrls[3], while pt_BR matches no branch and
			// opens helpUrls[0].
			String s=this.getResources().getConfiguration().locale.toString();
			if(s.startsWith("zh_")){
				if (s.startsWith("zh_CN")) {
					uri = Uri.parse(helpUrls[1]);
				} else if (s.startsWith("zh_HK")) {
					uri = Uri.parse(helpUrls[2]);
				} else {
					uri = Uri.parse(helpUrls[3]);
				}
			}else if(s.startsWith("en_")){
					uri = Uri.parse(helpUrls[0]);
			} else if (s.startsWith("de_")) {
					uri = Uri.parse(helpUrls[4]);
			}else if(s.startsWith("fr_")){
					uri =Uri.parse(helpUrls[5]);
		  }else if(s.startsWith("ru_")){
					uri =Uri.parse(helpUrls[7]);
			}else if(s.startsWith("es_")){
					uri = Uri.parse(helpUrls[6]);
			}else if(s.startsWith("cs")){
					uri = Uri.parse(helpUrls[8]);
			}else{
					uri = Uri.parse(helpUrls[0]);
			}
			// ACTION_VIEW with an http Uri hands the page to whichever installed app handles web
			// links.
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			break;
		case R.id.setting_hcc_user_agreement:
			intent.setClass(SettingHCCAboutActivity.this, SettingHCCUserAgreementActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be in place before initViews looks up its views.
		setContentView(R.layout.setting_hcc_about);
		setupTitleBar(getString(R.string.setting_about), R.drawable.back_button_selector, 0);
		initViews();
	}

}
