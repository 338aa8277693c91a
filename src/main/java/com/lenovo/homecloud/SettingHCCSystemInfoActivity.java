/*
 * Requests a set of named properties from the device through ServiceRequestFactory.propertyGet and
 * fills this screen with them. initViews builds a JSON array of property keys and passes it, with
 * this activity as listener. onMessageSent shows a progress dialog. onMessageReply parses the
 * reply for id 1, sets the name, account, version, SSL and storage texts, and weights the usage
 * bar. onDestroy dismisses the dialog and cancels the request if it is still running.
 */
package com.lenovo.homecloud;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.homecloud.asynctask.SoapRequestTask;
import com.lenovo.homecloud.dialog.CircleProgressDialog;
import com.lenovo.homecloud.network.RequestListener;
import com.lenovo.homecloud.network.ServiceRequestFactory;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingHCCSystemInfoActivity extends BaseActivity implements RequestListener {

	private TextView mDeviceNamesTextView;
	private TextView mLenovoIdTextView;
	private TextView mSoftwareVersionTextView;
	private TextView mSecurityTextView;
	private TextView mDataPercentageTextView;
	private LinearLayout mDataPercentageLayout;
	private ImageView mMusicDataPercentageImageView;
	private ImageView mVideoDataPercentageImageView;
	private ImageView mPictureDataPercentageImageView;
	private ImageView mOtherDataPercentageImageView;
	private ImageView mResidualSpacePercentageImageView;
	private TextView mMusicInfoTextView;
	private TextView mVideoInfoTextView;
	private TextView mPictureInfoTextView;
	private TextView mOtherInfoTextView;
	private CircleProgressDialog mProgressDialog;
	SoapRequestTask mSoapRequestTask;
	String mLenovoId;
	String mSwVersion;
	String mSsl;
	String mHostName;
	String mHddSize;
	String mHddFree;
	String mDiskUsage;
	String mVideoUsage;
	String mMusicUsage;
	String mPictureUsage;
	String mOtherUsage;
	ScrollView scrollView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_hcc_system_information);
		setupTitleBar(getString(R.string.HCC_system_information), R.drawable.back_button_selector, 0);
		initViews();
	}
	
	private void initViews() {
		scrollView = (ScrollView)findViewById(R.id.setting_hcc_system_info_scrollView);
		mDeviceNamesTextView =(TextView) findViewById(R.id.device_name_info);
		mLenovoIdTextView = (TextView) findViewById(R.id.lenovo_id_info);
		mSoftwareVersionTextView = (TextView) findViewById(R.id.software_version_info);
		mSecurityTextView = (TextView) findViewById(R.id.security_info);
		mDataPercentageTextView = (TextView) findViewById(R.id.data_percentage_info);
		mDataPercentageLayout = (LinearLayout) findViewById(R.id.data_percentage_layout);
		mMusicDataPercentageImageView = (ImageView) findViewById(R.id.music_percentage);
		mVideoDataPercentageImageView = (ImageView) findViewById(R.id.video_percentage);
		mPictureDataPercentageImageView = (ImageView) findViewById(R.id.picture_percentage);
		mOtherDataPercentageImageView = (ImageView) findViewById(R.id.other_percentage);
		mResidualSpacePercentageImageView = (ImageView) findViewById(R.id.residual_space_percentage);
		mMusicInfoTextView = (TextView) findViewById(R.id.music_info);
		mVideoInfoTextView = (TextView) findViewById(R.id.video_info);
		mPictureInfoTextView = (TextView) findViewById(R.id.picture_info);
		mOtherInfoTextView = (TextView) findViewById(R.id.other_info);
		mDataPercentageTextView.setText(getString(R.string.data_percentage_info, 0, 0));
		mProgressDialog = CircleProgressDialog.createMessageProgressDialog(this, true);
		mProgressDialog.setMessage(getString(R.string.loading_data));
        mProgressDialog.setOnCancelListener(new SystemInfoCancelListener(this));
		// These keys are the ones onMessageReply looks up; a key added here has no effect until it
		// is read there too.
		JSONArray mJsonArray = new JSONArray();
		mJsonArray.put("Hostname");
		mJsonArray.put("Lenovo_id");
		mJsonArray.put("SW_Ver");
		mJsonArray.put("HDD_size");
		mJsonArray.put("HDD_free");
		mJsonArray.put("Disk_Usage");
		mJsonArray.put("SSL");
		mSoapRequestTask = ServiceRequestFactory.getInstance().propertyGet(mJsonArray.toString(), this);
	}
	
	/**
	 * Expects a non-null numeric string; "" and "null" give "". Values above 1024 are divided by
	 * 1024 and tagged "G", and other values keep their size and get "M". Both print two decimals
	 * rounded half up. Example: "1536" → 1.5 → "1.50G", while "1024" is not above the limit and
	 * gives "1024.00M".
	 */
	public String formatCapacity(String text) {
		String str = "";
		if (text.equals("") || text.equals("null")) {
			return str;
		} else {
			float f1 = Float.parseFloat(text);
			if (f1 > 1024) {
				f1 = Math.round(f1/1024*100)/100f;
				BigDecimal b = new BigDecimal(f1);   
		        str = b.setScale(2,BigDecimal.ROUND_HALF_UP).toString() + "G";
			} else {
				BigDecimal b = new BigDecimal(f1);   
		        str = b.setScale(2,BigDecimal.ROUND_HALF_UP).toString() + "M";
			}
		}
		return str;
	}
	
	@Override
	public void onMessageSent(int id) {
		if (mProgressDialog != null)
			if (!mProgressDialog.isShowing())
				mProgressDialog.show();
	}

	@Override
	public void onMessageReply(int id, int code, String reply) {
		if (code == -1) {
			Toast.makeText(getApplicationContext(), getString(R.string.error_network), Toast.LENGTH_SHORT).show();
		} else {
			switch (id) {
			case 1:
				if("9998".equals(reply)){
	        		Toast.makeText(getApplicationContext(), getString(R.string.odm_error_action_format_not_correct), Toast.LENGTH_SHORT).show();
	        	} else if("9999".equals(reply)){
	        		Toast.makeText(getApplicationContext(), getString(R.string.odm_error_access_deny), Toast.LENGTH_SHORT).show();
	        	} else {
	        		try {
						JSONObject mJsonObj = new JSONObject(reply);
						// Each field is overwritten only when its key is present, so a missing key
						// keeps the earlier value, which is null on the first reply.
						if(mJsonObj.has("Lenovo_id")){
							mLenovoId = mJsonObj.getString("Lenovo_id");
						}
						if(mJsonObj.has("SW_Ver")){
							mSwVersion = mJsonObj.getString("SW_Ver");
						}
						if(mJsonObj.has("SSL")){
							mSsl = mJsonObj.getString("SSL");
						}
						if(mJsonObj.has("Hostname")){
							mHostName = mJsonObj.getString("Hostname");
						}
						if(mJsonObj.has("HDD_size")) {
							mHddSize = mJsonObj.getString("HDD_size");
						}
						if(mJsonObj.has("HDD_free")) {
							mHddFree = mJsonObj.getString("HDD_free");
						}
						if(mJsonObj.has("Disk_Usage")){
							mDiskUsage = mJsonObj.getString("Disk_Usage");
							// Disk_Usage is a string holding a JSON array whose entries are read
							// by position: video, music, picture, then other. With fewer than four
							// entries, getJSONObject throws JSONException, which jumps to the
							// catch and skips every text and bar update below.
							JSONArray mJsonArray = new JSONArray(mDiskUsage);
							JSONObject mJsonObject_1 = mJsonArray.getJSONObject(0);
							if(mJsonObject_1.has("usage")) {
								mVideoUsage = mJsonObject_1.getString("usage");
							}
							JSONObject mJsonObject_2 = mJsonArray.getJSONObject(1);
							if(mJsonObject_2.has("usage")) {
								mMusicUsage = mJsonObject_2.getString("usage");
							}
							JSONObject mJsonObject_3 = mJsonArray.getJSONObject(2);
							if(mJsonObject_3.has("usage")) {
								mPictureUsage = mJsonObject_3.getString("usage");
							}
							JSONObject mJsonObject_4 = mJsonArray.getJSONObject(3);
							if(mJsonObject_4.has("usage")) {
								mOtherUsage = mJsonObject_4.getString("usage");
							}
						}
						mDeviceNamesTextView.setText(mHostName);
						// The account shows as unbound when the value is null, empty or the
						// literal text "null".
						if (mLenovoId == null || mLenovoId.equals("") || mLenovoId.equals(null) || mLenovoId.equals("null")) {
							mLenovoIdTextView.setText(getString(R.string.lenovo_id_unbound));
						} else {
							mLenovoIdTextView.setText(mLenovoId);
						}
						
						// Only "1" and "0" change the security text; any other non-empty value
						// leaves the layout's text.
						if(mSsl != null && !"".equals(mSsl)){
							if(mSsl.equals("1")){
								mSecurityTextView.setText(getString(R.string.ssl_on));
							}
							if(mSsl.equals("0")){
								mSecurityTextView.setText(getString(R.string.ssl_off));
							}
						}
						
						mSoftwareVersionTextView.setText(mSwVersion);
						formatGb(mHddSize);
						// HDD_free is shifted left by 10 (×1024) because formatSize counts its
						// argument in KB. For example, "2048" becomes 2097152, which formatSize
						// shows as "2.00GB". An empty or "null" free size prints "".
						mDataPercentageTextView.setText(getString(R.string.data_percentage_info, formatGb(mHddSize), (mHddFree == null || mHddFree.equals("") || mHddFree.equals("null")) ? "" : formatSize(Long.parseLong(mHddFree)<<10)));
						// Each category gets its share of HDD_size from formatPercent on a new
						// line, plus its size from formatCapacity.
						mMusicInfoTextView.setText(getString(R.string.music_info, "\n" + formatPercent(mMusicUsage, mHddSize), formatCapacity(mMusicUsage)));
						mVideoInfoTextView.setText(getString(R.string.video_info, "\n" + formatPercent(mVideoUsage, mHddSize), formatCapacity(mVideoUsage)));
						mPictureInfoTextView.setText(getString(R.string.picture_info, "\n" + formatPercent(mPictureUsage, mHddSize), formatCapacity(mPictureUsage)));
						mOtherInfoTextView.setText(getString(R.string.other_info) + "\n" + formatPercent(mOtherUsage, mHddSize) + "   " + formatCapacity(mOtherUsage));
						// The bar is a weighted LinearLayout: each image has width 0 and a weight
						// equal to its usage, and the remaining-space image takes HDD_size minus
						// the four usages, so widths split in proportion. A missing or non-numeric
						// value throws and is swallowed; images set before the failure keep their
						// new weight.
						try {
							mMusicDataPercentageImageView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, Float.parseFloat(mMusicUsage)));
							mVideoDataPercentageImageView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, Float.parseFloat(mVideoUsage)));
							mPictureDataPercentageImageView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, Float.parseFloat(mPictureUsage)));
							mOtherDataPercentageImageView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, Float.parseFloat(mOtherUsage)));
							mResidualSpacePercentageImageView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, Float.parseFloat(mHddSize) - Float.parseFloat(mMusicUsage) - Float.parseFloat(mVideoUsage) - Float.parseFloat(mPictureUsage) - Float.parseFloat(mOtherUsage)));
						} catch (Exception ex) {
							
						}
						
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
	        	}
	        	break;
			}
		}
		// The scroll view becomes visible only here and only if the dialog was showing.
		if (mProgressDialog != null)
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				scrollView.setVisibility(View.VISIBLE);
			}
    }
	
	/**
	 * Gives size as a percentage of tsize with two decimals. Empty or "null" in either argument
	 * gives "0%", a zero size gives "0.00%", and a zero total with a non-zero size gives "0%".
	 */
	public static String formatPercent(String size, String tsize) {
        String str = "0";
        //if tsize="";
        if(tsize.equals("") || tsize.equals("null")){
        	return str + "%";
        }
        //is size=""
        if(size.equals("") || size.equals("null")){
        	return str + "%";
        }
        float tf = Float.parseFloat(tsize);
        float sf = Float.parseFloat(size);
        if (sf == 0) {
        	str = "0.00";
        } else if (tf != 0 && sf != 0) {
        	// The ratio is rounded to four decimals before ×100, so p is 0 or at least 0.01.
        	// Example: "256" of "1024" → 0.25 → "25.00%". When p is 0 (1 of 100000, say), the
        	// check below shows "0.01%".
        	float p = Math.round(sf/tf*10000)/10000f;
        	p = p * 100;
        	if (p < 0.0001) {
        		str = "0.01";
        	} else {
        		BigDecimal b = new BigDecimal(p).setScale(2,BigDecimal.ROUND_HALF_UP);
        		System.out.println(b);
        		str = String.valueOf(b.toString());
        	}
        } else {
        	str = "0";
        }
        return str + "%";
	 }
	
	/**
	 * Only values above 1024 are converted. They are divided by 1024 twice, rounded to two
	 * decimals and printed with String.valueOf, so "3145728" gives "3.0". Values of 1024 or less,
	 * "" and "null" give "".
	 */
	public String formatGb(String text) {
		String str="";
		if (text.equals("") || text.equals("null")) {
			return str;
		} else {
			float f1 = Float.parseFloat(text);
			if (f1 > 1024) {
				f1 = Math.round(f1/1024/1024*100)/100f;
				str=String.valueOf(f1);
				System.out.println(str);
				String intPart=str.substring(0,str.lastIndexOf("."));
				    
				System.out.println(intPart);
			}
		}
		return str;
	}
	
	/**
	 * Treats size as KB and steps up by 1024: below 1024 it prints the whole number with "KB",
	 * otherwise MB, GB or TB with "#0.00". Example: 1536 → "1.50MB".
	 */
	public static String formatSize(long size) {
        String str = "";
        if (size < 1024L) {
            str = String.valueOf(size) + "KB";
        } else {
            DecimalFormat df = new DecimalFormat("#0.00");
            if (size * 1.0 / 1024 < 1024) {
                str = String.valueOf(df.format(size * 1.0 / 1024))+ "MB";
            } else if (size * 1.0 / 1024 / 1024 < 1024) {
                str = String.valueOf(df.format(size * 1.0 / 1024 / 1024))+ "GB";
            } else {
                str = String.valueOf(df.format(size * 1.0 / 1024 / 1024/1024))+ "TB";
            }
        }
        return str;
     }
	
	@Override
	public void onMessageFailed(int id) {
		
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.left_button:
			finish();
			break;
		default:
			break;
		}
		
	}
	@Override
	protected void onDestroy() {
		if(mProgressDialog != null) {
            if(mProgressDialog.isShowing()){
            	mProgressDialog.dismiss();
            }
        }
		if(mSoapRequestTask != null){
			if (mSoapRequestTask.getStatus() == AsyncTask.Status.RUNNING) {
				mSoapRequestTask.cancel(true);
			} 
		}
		super.onDestroy();
	}
	
}
