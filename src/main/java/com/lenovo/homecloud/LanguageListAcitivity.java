/*
 * Lets the user pick a language from a list. It first shows fourteen built-in codes with names
 * from resources, then asks the service for the Supported_Language property and replaces the list
 * with the reply. Replies arrive through RequestListener by request id: 1 is the property read,
 * and for 2 the body "0000" opens the setup activity at tab 0 and finishes this one. The loading
 * dialog appears when a request is sent and is dismissed after every reply. onDestroy cancels the
 * property request if it is still pending or running.
 */
package com.lenovo.homecloud;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.lenovo.homecloud.asynctask.SoapRequestTask;
import com.lenovo.homecloud.content.LanguageItem;
import com.lenovo.homecloud.dialog.CircleProgressDialog;
import com.lenovo.homecloud.network.RequestListener;
import com.lenovo.homecloud.network.ServiceRequestFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguageListAcitivity extends BaseActivity implements RequestListener {

	/**
	 * Only the property request is kept here, so it is the only one onDestroy can cancel.
	 */
	private SoapRequestTask task;

	private Button confirmButton;
	private ListView languageList;
	LanguageListAdapter languageAdapter;
	CircleProgressDialog loadingDialog;

	private void initViews() {
		confirmButton = (Button) findViewById(R.id.confirm_button);
		languageList = (ListView) findViewById(R.id.language_listView);

		languageAdapter = new LanguageListAdapter(this, buildLanguageList());
		// get(0) needs a non-empty list, which buildLanguageList always provides; the first item
		// selected is "en".
		languageAdapter.setSelected((LanguageItem) languageAdapter.getItems().get(0));
		languageList.setAdapter(languageAdapter);
		languageList.setOnItemClickListener(new LanguageItemClickListener(this));

		confirmButton.setOnClickListener(new LanguageConfirmClickListener(this));

		// The dialog is created before the request is started, so onMessageSent can show it.
		loadingDialog = CircleProgressDialog.createCircleProgressDialog(this);
		loadingDialog.setMessage(getString(R.string.loading_data));
		// The request body is a JSON array holding one name: ["Supported_Language"].
		task = ServiceRequestFactory.getInstance().propertyGet(new JSONArray().put("Supported_Language").toString(), this);
	}

	private ArrayList buildLanguageList() {
		ArrayList list = new ArrayList();
		// The names array needs at least 14 entries, and each index must match the code added next
		// to it.
		String[] languages = getResources().getStringArray(R.array.language_names);
		list.add(new LanguageItem("en", languages[0]));
		list.add(new LanguageItem("ja", languages[1]));
		list.add(new LanguageItem("tw", languages[2]));
		list.add(new LanguageItem("zh", languages[3]));
		list.add(new LanguageItem("fr", languages[4]));
		list.add(new LanguageItem("de", languages[5]));
		list.add(new LanguageItem("it", languages[6]));
		list.add(new LanguageItem("ko", languages[7]));
		list.add(new LanguageItem("es", languages[8]));
		list.add(new LanguageItem("ru", languages[9]));
		list.add(new LanguageItem("pl", languages[10]));
		list.add(new LanguageItem("pt", languages[11]));
		list.add(new LanguageItem("cz", languages[12]));
		list.add(new LanguageItem("tr", languages[13]));
		return list;
	}

	@Override
	public void onMessageSent(int requestId) {
		if (loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	@Override
	public void onMessageReply(int requestId, int code, String responseBody) {
		switch (requestId) {
		case 1:
			// A non-zero code shows the network-error toast instead of reading the body.
			if (code == 0) {
				if ("9998".equals(responseBody)) {
					Toast.makeText(getApplicationContext(), getString(R.string.odm_error_property_format_not_correct), Toast.LENGTH_SHORT).show();
				} else if ("9999".equals(responseBody)) {
					Toast.makeText(getApplicationContext(), getString(R.string.odm_error_access_deny), Toast.LENGTH_SHORT).show();
				} else {
					try {
						ArrayList items = new ArrayList();
						// The reply must be an object; if it has no "Supported_Language" key, the
						// adapter gets an empty list. For example,
						// {"Supported_Language":[{"id":"en","name":"English"}]} yields one item,
						// and an element without "id" or "name" keeps the item's defaults for that
						// field.
						JSONObject result = new JSONObject(responseBody);
						if (result.has("Supported_Language")) {
							JSONArray languages = result.getJSONArray("Supported_Language");
							for (int i = 0, j = languages.length(); i < j; i++) {
								JSONObject language = languages.getJSONObject(i);
								LanguageItem item = new LanguageItem();
								if (language.has("id")) {
									item.setCode(language.getString("id"));
								}
								if (language.has("name")) {
									item.setName(language.getString("name"));
								}
								items.add(item);
							}
						}
						// The list is replaced only when parsing succeeds; on a JSONException the
						// previous list stays.
						languageAdapter.setItems(items);
						languageAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.error_network), Toast.LENGTH_SHORT).show();
			}
			break;
		case 2:
			if (code == 0) {
				if ("9997".equals(responseBody)) {
					Toast.makeText(getApplicationContext(), getString(R.string.odm_error_group_name_not_exist), Toast.LENGTH_SHORT).show();
				} else if ("9998".equals(responseBody)) {
					Toast.makeText(getApplicationContext(), getString(R.string.odm_error_action_format_not_correct), Toast.LENGTH_SHORT).show();
				} else if ("9999".equals(responseBody)) {
					Toast.makeText(getApplicationContext(), getString(R.string.odm_error_access_deny), Toast.LENGTH_SHORT).show();
				} else if ("0000".equals(responseBody)) {
					Intent i = new Intent(this, InitializeTabActivity.class);
					i.putExtra("tabIndex", 0);
					startActivity(i);
					finish();
				}
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.error_network), Toast.LENGTH_SHORT).show();
			}
			break;
		}

		// The dialog is dismissed after every reply, including ids this switch does not handle.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onMessageFailed(int requestId) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the title bar's left button is handled; it closes the screen.
		case R.id.left_button:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and its layout is set
		// afterwards with setFeatureInt.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.language_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_title);

		setupTitleBar(getString(R.string.welcome_to_hcc), R.drawable.back_button_selector, 0);

		initViews();
	}

	@Override
	protected void onDestroy() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}

		// A cancelled AsyncTask skips onPostExecute, so a pending or running request does not
		// deliver to a destroyed activity.
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
			task.cancel(true);
		}

		super.onDestroy();
	}

}
