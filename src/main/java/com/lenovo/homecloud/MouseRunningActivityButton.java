/*
 * Remote-control screen that turns on-screen buttons into key messages for a connected device.
 * onCreate builds the views and creates the connection-state handler. It then starts a send task
 * and a connect thread, and finally starts a HandlerThread whose looper backs mouseHandler. The
 * D-pad, OK, return, home and back actions each post a Message whose what is a key value to
 * mouseHandler. handleConnectState reacts to three state codes by creating the MouseSender,
 * showing an alert or showing a progress dialog. The change button toggles a two-item icon popup,
 * and a hidden EditText collects soft-keyboard text.
 */
package com.lenovo.homecloud;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.Selection;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lenovo.homecloud.mouse.MouseSender;
import com.lenovo.homecloud.content.ProgressData;
import com.lenovo.homecloud.data.SharedPrefsHelper;
import com.lenovo.homecloud.view.KeyboardListenRelativeLayout;
import com.lenovo.homecloud.view.MenuPanel;

import java.util.ArrayList;

public class MouseRunningActivityButton extends BaseActivity implements
		View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

	/**
	 * Guide overlay made visible only on the first run, and hidden by ButtonHideViewClickListener.
	 */
	LinearLayout guideLayout;
	private ProgressDialog progressDialog;
	private KeyboardListenRelativeLayout keyboardLayout;
	private ImageButton homeButton, returnButton, upButton, dpadLeftButton,
			dpadRightButton, downButton, okButton, changeButton;
	/**
	 * Set to true when the soft-keyboard button opens text input.
	 */
	boolean inputActive;
	Button softBroadButton;
	EditText inputText;
	int rawX = 0, rawY = 0;
	long lastTime = 0;
	public float scaleX = 1.6f, scaleY = 1.2f;// 缩放比例
	int sensitivity = 1;
	private InputMethodManager inputMethodManager;
	/**
	 * Reset to a single space each time text input is opened from the soft-keyboard button.
	 */
	String lastText = " ";
	private ButtonConnectThread socketThread;// 打开线程，与CONNECTIP建立联系
	String connectIp;

	/**
	 * Codes understood by handleConnectState; any other value is ignored there.
	 */
	private final int STATE_CONNECTED = 1;
	private final int STATE_FAILED = 2;
	private final int STATE_LOADING = 3;
	Handler handler;

	/**
	 * Runs on the MouseListener background looper; stays null until the end of onCreate, so it
	 * only receives messages from later UI events.
	 */
	ButtonMessageHandler mouseHandler;

	// 菜单布局
	PopupWindow popupWindow = null;
	private MenuPanel popupMenuView = null;

	/**
	 * Builds the popup only once and reuses it afterwards. The items carry icons only, and being
	 * focusable and outside-touchable lets a touch outside the window close it.
	 */
	private void createPopupMenu() {
		if (popupWindow == null) {
			ArrayList<ProgressData> menuItems = new ArrayList<ProgressData>();
			ProgressData progressData = new ProgressData();
			progressData.setIconResId(R.drawable.icon_mouse_button_normal);
			menuItems.add(progressData);
			progressData = new ProgressData();
			progressData.setIconResId(R.drawable.icon_mouse_slide_normal);
			menuItems.add(progressData);

			popupMenuView = new MenuPanel(this, menuItems, itemClickListener,
					true);
			popupMenuView.setTextCenter(true);
			popupWindow = new PopupWindow(popupMenuView,
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			popupWindow.setFocusable(true);
			Drawable drawable = this.getResources().getDrawable(
					R.drawable.file_upload_menu_popup_bg1);
			popupWindow.setBackgroundDrawable(drawable);

			popupWindow.setOutsideTouchable(true);
		}
	}

	/**
	 * Acts as a toggle: a showing popup is dismissed, otherwise it is shown at the top-right of
	 * changeButton's window, 60 dp down.
	 */
	private void togglePopupMenu(View mAnchor) {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			createPopupMenu();
			popupWindow.showAtLocation(changeButton, Gravity.RIGHT | Gravity.TOP,
					dpToPx(this, 0.0f), dpToPx(this, 60.0f));
		}
	}
	
	/**
	 * Rounds to the nearest pixel for positive values: at density 2.0, 60 dp gives 60*2+0.5 =
	 * 120.5, which becomes 120, and 0 dp gives 0.
	 */
	public static int dpToPx(Context context, float dp){ 
	    float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (dp * scale + 0.5f);
	}
	
	AdapterView.OnItemClickListener itemClickListener = new ToMouseItemClickListener(
			MouseRunningActivityButton.this);

	/*
	 * Returns the length of the common prefix of the two strings
	 */
	public int commonPrefixLength(String before, String after) {
		// Scans only the shorter length: "abc" vs "abd" returns 2, "ab" vs "abc" returns 2, and an
		// empty string on either side returns 0.
		int min = after.length() > before.length() ? before.length() : after
				.length();
		if (min <= 0) {
			return 0;
		}
		// check for change in the string
		for (int i = 0; i < min; i++) {
			if (before.charAt(i) != after.charAt(i)) {
				return i;
			}
		}
		// no change, probably just length change
		return min;
	}

	// 受监听的控件，调用键盘
	private void showSoftKeyboard() {
		// toggleSoftInput flips the keyboard's visibility, and focusing inputText makes typed
		// characters go there.
		inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		inputText.requestFocus();
	}

	/**
	 * Registered only on the OK button. Returning true consumes the long press, so onClick does
	 * not also fire for OK.
	 */
	@Override
	public boolean onLongClick(View v) {
		(new Thread(new ButtonTapRunnable(this))).start();
		return true;
	}

	/**
	 * Clearing the field after disconnect means a later call will not disconnect the same sender
	 * again.
	 */
	private void exitActivity() {
		if (MouseRunningActivityButton.this.connection != null) {
			MouseRunningActivityButton.this.connection.disconnect();
			MouseRunningActivityButton.this.connection = null;
		}
		MouseRunningActivityButton.this.finish();
	}

	/**
	 * Created only when the state is STATE_CONNECTED, and set back to null by exitActivity.
	 */
	MouseSender connection;

	/**
	 * Starts the send task first and then the connect thread. It is called once, from onCreate.
	 */
	private void startBackgroundWork() {
		(new Thread(new ButtonSendMessageTask(this))).start();
		socketThread = new ButtonConnectThread(this);
		socketThread.start();
	}

	private void initHandler() {
		handler = new ButtonActivityHandler(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the platform rejects the custom
		// title.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.main_fullmouse_button);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.common_mouse_titile_button);
		setupTitleBar(getIntent().getStringExtra("device_name"),
				R.drawable.back_button_selector, 0);

		// Must run before initViews, which reads the guide flag from preferences.
		SharedPrefsHelper.initPreferences(this);

		initViews();
		// The state handler exists before startBackgroundWork launches the threads.
		initHandler();
		// 与CONNECTIP建立联系
		connectIp = getIntent().getStringExtra("connectIp");

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		startBackgroundWork();

		guideLayout.setOnClickListener(new ButtonHideViewClickListener(this));

		// 线程初始化，消息传递
		HandlerThread mouseListener = new HandlerThread("MouseListener");
		// start must come before getLooper, which waits until the thread's looper is ready.
		mouseListener.start();
		final Looper looper = mouseListener.getLooper();
		mouseHandler = new ButtonMessageHandler(this, looper);
	}

	private void initViews() {
		guideLayout = (LinearLayout) findViewById(R.id.guide);
		// A true flag shows the guide once; writing false and committing keeps it hidden on later
		// launches.
		boolean guied = SharedPrefsHelper.getBooleanValue("guide_wifi_mouse");
		if (guied) {
			// 首次进行动画引导
			guideLayout.setVisibility(View.VISIBLE);
			SharedPrefsHelper.setBooleanValue("guide_wifi_mouse", false);
			SharedPrefsHelper.commitPreferences();
		}

		keyboardLayout = (KeyboardListenRelativeLayout) findViewById(R.id.keyboardRelativeLayout);
		// 键盘状态监听
		keyboardLayout.setOnKeyboardStateChangedListener(new ButtonInputModeListener(
				this));

		softBroadButton = (Button) findViewById(R.id.pop_softbroad);// 软件键盘按钮

		inputText = (EditText) this.findViewById(R.id.editText);

		homeButton = (ImageButton) findViewById(R.id.home_moues);
		returnButton = (ImageButton) findViewById(R.id.return_moues);

		upButton = (ImageButton) findViewById(R.id.Up_moues);
		dpadLeftButton = (ImageButton) findViewById(R.id.Left_moues);
		dpadRightButton = (ImageButton) findViewById(R.id.Right_moues);
		downButton = (ImageButton) findViewById(R.id.Down_moues);
		okButton = (ImageButton) findViewById(R.id.OK_moues);

		changeButton = (ImageButton) findViewById(R.id.change_moues);

		homeButton.setOnClickListener(this);
		returnButton.setOnClickListener(this);
		upButton.setOnClickListener(this);
		dpadLeftButton.setOnClickListener(this);
		dpadRightButton.setOnClickListener(this);
		downButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		changeButton.setOnClickListener(this);
		softBroadButton.setOnClickListener(this);
		// A long press on OK is the right click; touches outside the buttons are consumed.
		okButton.setOnLongClickListener(this);
		keyboardLayout.setOnTouchListener(this);

		// Places the cursor at the end of the current text.
		Selection.setSelection(inputText.getText(), inputText.length());
		inputText.addTextChangedListener(new ButtonInputTextWatcher(this));
		inputText.setOnKeyListener(new ButtonInputKeyListener(this));
	}

	/**
	 * On success, it dismisses any loading dialog, opens a MouseSender to connectIp and hides the
	 * input field. On failure, it shows an alert. On loading, it creates a fresh progress dialog
	 * each time. The null checks cover a success or failure that arrives without a loading state
	 * first.
	 */
	void handleConnectState(int arg) {

		if (arg == STATE_CONNECTED) {
			if (progressDialog != null)
				progressDialog.dismiss();
			connection = new MouseSender(this, connectIp);

			inputText.setVisibility(EditText.INVISIBLE);
		} else if (arg == STATE_FAILED) {
			if (progressDialog != null)
				progressDialog.dismiss();
			new AlertDialog.Builder(MouseRunningActivityButton.this)
					.setTitle(R.string.service_connect_fail)
					.setMessage(R.string.service_connect_warm)
					.setPositiveButton(R.string.confirm,
							new ButtonDialogNoOpListener(
									MouseRunningActivityButton.this)).show();
		} else if (arg == STATE_LOADING) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("");
			progressDialog.setMessage(getResources().getString(
					R.string.service_connect_loading));
			progressDialog.setButton(getResources().getString(R.string.cancel),
					new ButtonDialogCancelListener(this));
			progressDialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		// Both title buttons exit. Each D-pad button sends its key code, return sends KEYCODE_DEL,
		// and home sends the literal 7777, which mouseHandler must recognise.
		switch (v.getId()) {
		case R.id.right_button:
			exitActivity();
			break;
		case R.id.left_button:
			exitActivity();
			break;
		case R.id.change_moues:// 弹出选择菜单
			togglePopupMenu(v);
			break;
		case R.id.Up_moues:
			Message msg_buttonUp = new Message();
			msg_buttonUp.what = KeyEvent.KEYCODE_DPAD_UP;
			mouseHandler.sendMessage(msg_buttonUp);
			break;
		case R.id.Down_moues:
			Message msg_buttonDown = new Message();
			msg_buttonDown.what = KeyEvent.KEYCODE_DPAD_DOWN;
			mouseHandler.sendMessage(msg_buttonDown);
			break;
		case R.id.Left_moues:
			Message msg_buttonLeft = new Message();
			msg_buttonLeft.what = KeyEvent.KEYCODE_DPAD_LEFT;
			mouseHandler.sendMessage(msg_buttonLeft);
			break;
		case R.id.Right_moues:
			Message msg_buttonRight = new Message();
			msg_buttonRight.what = KeyEvent.KEYCODE_DPAD_RIGHT;
			mouseHandler.sendMessage(msg_buttonRight);
			break;
		case R.id.OK_moues:
			Message msg_buttonOk = new Message();
			msg_buttonOk.what = KeyEvent.KEYCODE_DPAD_CENTER;
			mouseHandler.sendMessage(msg_buttonOk);
			break;
		case R.id.return_moues:
			Message msg_buttonReturn = new Message();
			msg_buttonReturn.what = KeyEvent.KEYCODE_DEL;
			mouseHandler.sendMessage(msg_buttonReturn);
			break;
		case R.id.home_moues:
			Message msg_buttonHome = new Message();
			msg_buttonHome.what = 7777;
			mouseHandler.sendMessage(msg_buttonHome);
			break;
		// 软键盘输入
		case R.id.pop_softbroad:
			// Clears the field and resets lastText before the keyboard opens, so the new input
			// starts from an empty state.
			inputActive = true;
			inputText.setVisibility(View.VISIBLE);
			inputText.setFocusable(true);
			inputText.setText("");
			lastText = " ";
			showSoftKeyboard();
			break;
		default:
			break;
		}
	}

	/**
	 * super is not called, so Back does not close the screen. It sends the same KEYCODE_DEL as the
	 * return button, and leaving the screen goes through the title buttons.
	 */
	@Override
	public void onBackPressed() {
		Message msg_buttonReturn = new Message();
		msg_buttonReturn.what = KeyEvent.KEYCODE_DEL;
		mouseHandler.sendMessage(msg_buttonReturn);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mouseHandler != null) {
			// Quitting the looper ends the MouseListener thread; any messages still queued are
			// discarded.
			mouseHandler.getLooper().quit();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

}
