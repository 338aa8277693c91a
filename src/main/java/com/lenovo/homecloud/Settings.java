/*
 * Edits two stored settings, a sensitivity slider and an auto-login checkbox, kept in a private
 * preferences file. onCreate wires the views, then loads the stored values, which default to 60
 * and false. The slider listener copies each change into progress. The save button writes both
 * values and closes the screen.
 */
package com.lenovo.homecloud;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;

public class Settings extends Activity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {

	private Button saveButton;
	private SeekBar mouseSensSeekBar;
	private CheckBox autoLoginCheckBox;
	/**
	 * initViews registers the listener before loadPreferences runs, so a loaded value that differs
	 * from the bar's current one reaches this field. For example, a stored 60 on a bar at 0 calls
	 * onProgressChanged with 60.
	 */
	private int progress = 0;

	private void initViews() {
		saveButton = (Button) findViewById(R.id.save);
		mouseSensSeekBar = (SeekBar) findViewById(R.id.mouse_sens);
		autoLoginCheckBox = (CheckBox) findViewById(R.id.auto_login);

		saveButton.setOnClickListener(this);
		mouseSensSeekBar.setOnSeekBarChangeListener(this);
	}

	private void loadPreferences() {
		SharedPreferences pref = getSharedPreferences("com.neusoft.wifimouse",
				MODE_PRIVATE);
		mouseSensSeekBar.setProgress(pref.getInt("progress", 60));
		autoLoginCheckBox.setChecked(pref.getBoolean("autocs", false));
	}

	private void savePreferences() {
		SharedPreferences.Editor editor = getSharedPreferences(
				"com.neusoft.wifimouse", MODE_PRIVATE).edit();
		// commit writes synchronously. The second commit stores the checkbox state on top of the
		// already saved progress.
		editor.putInt("progress", progress);
		editor.commit();
		editor.putBoolean("autocs", autoLoginCheckBox.isChecked());
		editor.commit();
		finish();
	}

	@Override
	public void onClick(View v) {
		savePreferences();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		initViews();
		loadPreferences();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		this.progress = progress;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
