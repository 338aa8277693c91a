/*
 * Shows a RegisterView and a LenovoIdLoginView stacked in one page, with the login pane hidden at
 * first. Either pane can ask the shared flipCallback to turn the whole page with a 3D flip. Both
 * panes receive the host listener and the callback when init builds them. Pause reaches both
 * panes, while resume reaches the front pane always and the back pane only while it is visible. An
 * email set here is kept and passed on to the front pane.
 */
package com.lenovo.homecloud.view;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.lenovo.homecloud.display.FlipAnimation;
import com.lenovo.homecloud.network.RequestListener;

public class EmailUploadView extends BasePageView implements
		RequestListener {

	private OnTextSelectedListener host;	
	RegisterView frontPane;
	LenovoIdLoginView backPane;
	boolean flipped;
	String email;
    
	public EmailUploadView(Context context, OnTextSelectedListener host) {
		super(context);
	    this.host = host;
	    flipped = true;
	    // init must run after host is assigned, because both panes are built with it.
	    init();
	}
	
	/**
	 * Rotates this view about its centre for 500 ms and keeps the final angle. The centre comes
	 * from getWidth and getHeight, which are 0 before layout, so call this only after the view has
	 * been laid out. The listener receives direction when the animation ends.
	 */
	private void startFlip(int direction, float from, float to) {
		final float cx = getWidth() / 2.0f;
		final float cy = getHeight() / 2.0f;
		final FlipAnimation rotation =
				new FlipAnimation(from, to, cx, cy, 310.0f, true);
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new AnimationEndListener(this, direction));
		startAnimation(rotation);
	}
	
	@Override
	protected void init() {
		super.init();
	    
	    frontPane = new RegisterView(getContext(), host, flipCallback);
	    backPane = new LenovoIdLoginView(getContext(), host, flipCallback);
	    addView(frontPane);
	    addView(backPane);
        // The login pane starts hidden, so the registration pane is what the page shows first.
        backPane.setVisibility(View.GONE);
	}

	@Override
	public void onPause() {
	    frontPane.onPause();
	    backPane.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
	    frontPane.onResume();
	    // The back pane is resumed only while it is shown, unlike onPause, which reaches both
	    // panes.
	    if (backPane.getVisibility() == View.VISIBLE) {
	        backPane.onResume();
	    }
		super.onResume();
	}
	
	@Override
	public void onMessageFailed(int type) {

	}

	@Override
	public void onMessageReply(int type, int result, String response) {
		
	}

	@Override
	public void onMessageSent(int type) {
		
	}

	/**
	 * Field initializers run before the constructor body, so this callback already exists when
	 * init hands it to the panes.
	 */
	private FlipCallback flipCallback = new FlipCallback() {
		
		public void onFlip(int direction, float from, float to) {
			startFlip(direction, from, to);
		}
	};
	
	public void setEmail(String email) {
		this.email = email;
		frontPane.setEmail(email);
	}	
	
	
}
