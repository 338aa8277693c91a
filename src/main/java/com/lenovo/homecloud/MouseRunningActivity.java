/*
 * Turns the screen into a remote mouse and keyboard for the host given by the connectIp intent
 * extra. onCreate builds the views, starts connecting on background threads and starts a
 * HandlerThread whose looper backs mouseHandler. updateConnectState shows a progress dialog while
 * loading, reports failure in an alert, and creates the MouseSender only on connect. Touch input
 * is ignored until that sender exists: moves on the scroll pad become type-2 messages to
 * mouseHandler, short still taps and long presses start click and tap runnables, and drags on the
 * wheel start scroll runnables.
 */
package com.lenovo.homecloud;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.Selection;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lenovo.homecloud.content.ProgressData;
import com.lenovo.homecloud.data.SharedPrefsHelper;
import com.lenovo.homecloud.mouse.MouseSender;
import com.lenovo.homecloud.view.KeyboardListenRelativeLayout;
import com.lenovo.homecloud.view.MenuPanel;

import java.util.ArrayList;

public class MouseRunningActivity extends BaseActivity implements View.OnClickListener,
		View.OnLongClickListener, View.OnTouchListener{
	private ImageView wheelView;
	private MouseTouchView touchView;
	Button softKeyboardButton;
	EditText inputEdit;
	private InputMethodManager inputMethodManager; 
	private KeyboardListenRelativeLayout keyboardLayout;
	LinearLayout guideLayout;
	String connectIp;
	/**
	 * Stays null until the connection succeeds and is set back to null by closeMouse; onTouch
	 * treats null as "ignore input".
	 */
	MouseSender client ;
	private ConnectThread listenerThread;
	private ProgressDialog progressDialog;
	private HandlerThread mouseThread;

	private ImageButton changeMouseButton;
	Handler handler;
	
	/**
	 * The last touch position is shared by the wheel and scroll-pad handlers, and each ACTION_DOWN
	 * sets it again.
	 */
	int lastX = 0;
	int lastY = 0;
	long downTime;
	long upTime = 0;
	
	MouseMessageHandler mouseHandler;

	/**
	 * A touch-up counts as a tap when |dx| + |dy| in pixels is below this value.
	 */
	public float clickTolerance = 1.6f;
	public float scrollFactor = 1.2f;
	
	int mode = 1;
	/**
	 * Reset to a single space each time the soft keyboard is opened, together with the cleared
	 * edit field.
	 */
	String lastText = " ";

	boolean inputActive;
	
	public static int dpToPx(Context context, float dpValue) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (dpValue * scale + 0.5f);
	}
	
	PopupWindow mouseMenuPopup = null;
	private MenuPanel mouseMenuView = null;
	
	/**
	 * Built once and reused. Each entry carries only an icon, in the order added here.
	 */
	private void initMouseMenu(){
		if (null == mouseMenuPopup) {
			ArrayList<ProgressData> btnData = new ArrayList<ProgressData>();
			ProgressData pd1 = new ProgressData();
			pd1.setIconResId(R.drawable.icon_mouse_slide_normal);
			btnData.add(pd1);
			ProgressData pd2 = new ProgressData();
			pd2.setIconResId(R.drawable.icon_mouse_button_normal);
			btnData.add(pd2);
			
			mouseMenuView = new MenuPanel(this, btnData, menuItemClickListener, true);
			
			mouseMenuView.setTextCenter(true);
			mouseMenuPopup = new PopupWindow(mouseMenuView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			mouseMenuPopup.setFocusable(true);
			mouseMenuPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.file_upload_menu_popup_bg1));
			mouseMenuPopup.setOutsideTouchable(true);
		}
	}
	
	AdapterView.OnItemClickListener menuItemClickListener = new ToButtonItemClickListener(this);
	
	private final int STATE_CONNECTED = 1;
	private final int STATE_FAILED = 2;
	private final int STATE_LOADING = 3;
	void updateConnectState(int state){
		if (state == STATE_CONNECTED) {
			if(progressDialog != null){
				progressDialog.dismiss();		
			}
			// The sender is created on the main thread once the connected state arrives, and the
			// edit field is hidden until the keyboard button is pressed.
			client = new MouseSender(this,connectIp);
			inputEdit.setVisibility(View.INVISIBLE);
		} else if(state == STATE_FAILED){
			if(progressDialog != null){
				progressDialog.dismiss();	
			}
			new AlertDialog.Builder(MouseRunningActivity.this)
					.setTitle(R.string.service_connect_fail)
					.setMessage(R.string.service_connect_warm).setPositiveButton(R.string.confirm,new DialogNoOpListener(this))
					.show();
		} else if(state == STATE_LOADING){
			// Stored so that the later connected or failed state can dismiss it.
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("");
			progressDialog.setMessage(getString(R.string.service_connect_loading));
			progressDialog.setButton(getString(R.string.cancel), new DialogCancelListener(this));

			progressDialog.show();
		}
	}
	
	private void toggleMouseMenu(View v){
		if (null != mouseMenuPopup && mouseMenuPopup.isShowing() == true) {
			mouseMenuPopup.dismiss();
		} else {
			this.initMouseMenu();
            // Anchored at the top-right of the window, 0 dp from the right edge and 60 dp down.
            mouseMenuPopup.showAtLocation(changeMouseButton, Gravity.RIGHT|Gravity.TOP, dpToPx(this, 0), dpToPx(this, 60));
		}
	}
	
	private void initViews() {
		guideLayout = (LinearLayout) findViewById(R.id.guide);
		// The guide is shown once; the flag is cleared and committed right away.
		if(SharedPrefsHelper.getBooleanValue("guide_wifi_mouse")){
			guideLayout.setVisibility(View.VISIBLE);
			SharedPrefsHelper.setBooleanValue("guide_wifi_mouse", false);
			SharedPrefsHelper.commitPreferences();
			
		}
		keyboardLayout = (KeyboardListenRelativeLayout) findViewById(R.id.keyboardRelativeLayout);
		keyboardLayout.setOnKeyboardStateChangedListener(new InputModeListener(this));
		touchView = (MouseTouchView) findViewById(R.id.scroll_mouse);
		wheelView = (ImageView) findViewById(R.id.wheel_mouse);
		softKeyboardButton = (Button) findViewById(R.id.pop_softbroad);
		inputEdit = (EditText) findViewById(R.id.editText);
		changeMouseButton = (ImageButton)findViewById(R.id.change_moues);
		changeMouseButton.setOnClickListener(this);
		touchView.setOnTouchListener(this);
		touchView.setOnLongClickListener(this);
		touchView.setOnClickListener(this);
		wheelView.setOnTouchListener(this);
		softKeyboardButton.setOnClickListener(this);
		// 初始化输入光标的位置及观察edittext中文本框的修改
		Selection.setSelection(inputEdit.getText(), inputEdit.length());
		inputEdit.addTextChangedListener(new InputTextWatcher(this));
		inputEdit.setOnKeyListener(new InputKeyListener(this));
	}

	@Override
	public void onBackPressed(){
		closeMouse();
	}
	@Override
	public void onClick(View v) {
		// The default label sits before the pop_softbroad case, but Java matches case labels by
		// value, not by position, so that id still reaches its own case. Unknown ids go to the
		// base class.
		switch (v.getId()) {
		case R.id.right_button:
			closeMouse(); 
			break;
		case R.id.left_button:
			closeMouse();
			break;
		case R.id.change_moues:
			toggleMouseMenu(v);
			break;
		default:
			super.onClick(v);
			break;
		case R.id.pop_softbroad:
			inputActive = true;
			inputEdit.setVisibility(View.VISIBLE);
			inputEdit.setFocusable(true);
			inputEdit.setText("");
			lastText = " ";
			showKeyboard();
			break;
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the platform throws an
		// exception.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.main_fullmouse); 
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_mouse_titile);
		setupTitleBar(getIntent().getStringExtra("device_name"), R.drawable.back_button_selector, 0);	
		SharedPrefsHelper.initPreferences(this);
		initViews();
		initHandler();
		// connectIp must be set before startConnection, because the connection path and
		// updateConnectState both use it.
		connectIp = getIntent().getStringExtra("connectIp");
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		startConnection();
		guideLayout.setOnClickListener(new HideViewClickListener(this));
		
		HandlerThread thread = new HandlerThread("MouseListener");
		mouseThread = thread;
		thread.start();
		// getLooper waits until the started thread has prepared its looper, so mouseHandler always
		// gets a live looper.
		Looper mouseLooper = thread.getLooper();
		mouseHandler = new MouseMessageHandler(this,mouseLooper);
	}

	@Override
	protected void onDestroy() {
		if (mouseThread != null) {
			// quit stops the mouse looper, and any move messages still queued are dropped.
			mouseThread.quit();
		}
		super.onDestroy();
	}

	@Override
	public boolean onLongClick(View v) {
		new Thread(new TapRunnable(this)).start();
		// Returning true marks the long click as handled.
		return true;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		switch (v.getId()) {
		case R.id.wheel_mouse: {
			// Without a connected sender the event is not consumed and nothing is sent.
			if(client == null){
				return false;	
			}
			
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				lastX = (int) event.getX();
				lastY = (int) event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Only vertical motion matters: a positive dy (finger moving down) starts
				// ScrollHalfRunnable with that dy, a negative one starts ScrollOnRunnable, and
				// zero does nothing.
				int dy = (int) event.getY() - lastY;
				lastX = (int) event.getX();
				lastY = (int) event.getY();
				if (dy > 0) {
					new Thread(new ScrollHalfRunnable(this, dy)).start();
				}
				if(dy < 0){
					new Thread(new ScrollOnRunnable(this)).start();
				}
				return false;
			default:
				break;
			}
			break;
		}
		case R.id.scroll_mouse:
			if(client == null){
				return false;	
			}
			
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				lastX = (int) event.getX();
				lastY = (int) event.getY();
				downTime = System.currentTimeMillis();
				break;
			case MotionEvent.ACTION_UP:
				upTime = System.currentTimeMillis();
				long currentX = (long)event.getX();
				long currentY = (long)event.getY();
				// A tap needs under 150 ms and under clickTolerance of travel: up after 100 ms
				// with a 1 px x shift gives 1 < 1.6 and sends a click, while a 2 px shift does
				// not.
				if((upTime - downTime < 150)&&(Math.abs(currentX - lastX) + Math.abs(currentY-lastY)<clickTolerance)){
					new Thread(new ClickRunnable(this)).start();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int dx = (int) event.getX() - lastX;
				int dy = (int) event.getY() - lastY;
				lastX = (int) event.getX();
				lastY = (int) event.getY();
				upTime = System.currentTimeMillis();
				// Cancelling the pending long press keeps a drag from also firing the long-click
				// tap.
				v.cancelLongPress();
					Message m = new Message();
					m.what = 2;
					m.arg1 = dx;
					m.arg2 = dy;
					// Each move step goes to the mouse thread as what 2, with dx in arg1 and dy in
					// arg2, delivered after 10 ms.
					mouseHandler.sendMessageDelayed(m, 10);
				break;
			default:
				break;
			}
			break;
		}
		return true;
	}

	private void showKeyboard(){
		// toggleSoftInput shows the keyboard when it is hidden, and the field then takes focus to
		// receive the typing.
		inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		inputEdit.requestFocus();
	}
	
	/**
	 * Returns the number of leading characters the two strings share: "abc" and "abd" give 2, "ab"
	 * and "abc" give 2, and an empty string gives 0.
	 */
	public int commonPrefixLength(String oldText, String newText) {  
        int n = newText.length();  
        int o = oldText.length();  
        int min = n > o ? o : n;  
        if (min > 0) {  
            for (int i = 0; i < min; i++) {

                char cn = newText.charAt(i);  
                char co = oldText.charAt(i);  
                if (cn != co) {  
                    return i;  
                }  
            }  
            return min;  
        }  
        return min;  
    }
	private void closeMouse(){
		// The sender is disconnected and cleared before finishing; back and both title buttons all
		// end here.
		if(client != null){
			client.disconnect();
			client = null;
		}
		finish();
	}
	
	private void startConnection(){
		(new Thread(new SendMessageTask(this))).start();
		listenerThread = new ConnectThread(this);
		listenerThread.start();
	}
	
	private void initHandler(){
		// onCreate creates this handler before startConnection runs.
		handler = new ActivityHandler(this);
	}
}
