/*
 * Loading indicator that inflates the media_loading layout into itself and drives the frame
 * animation set as its image's background. startLoading starts the animation and shows the view,
 * and stopLoading stops it and hides the view, but only while the view is visible. A listener can
 * be passed to a constructor or set later with setListener.
 */
package com.lenovo.homecloud.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lenovo.homecloud.R;

public class MediaLoading extends LinearLayout {
	
	private Context context; // Context(用以加载资源文件)
	private LinearLayout loadingLayout; // 布局
	private ImageView loadingImage;//loading显示的画面

	LoadingListener listener=null;
	// loading view布局参数
	private FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
		LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	//animation
	AnimationDrawable animation;
	// 标签
	private String tag = "MediaLoading";

	// Handler
	private Handler handler = new LoadingHandler(this);

	// 构造函数
	public MediaLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context is stored before initViews, which uses it to get the inflater.
		this.context = context; 
		initViews(); 
	}

	/**
	 * 带参数listener的构造方法
	 */
	public MediaLoading(Context context, AttributeSet attrs, LoadingListener listener) {
		super(context, attrs);
		this.context = context; 
		this.listener=listener;
		initViews(); 
	}

	/**
	 * 带参数listener的构造方法
	 */
	public MediaLoading(Context context, LoadingListener listener) {
		// Passes null attrs, so no XML attributes apply.
		this(context,null,listener);
	}
	
	
	
	// 初始化loading界面
	private void initViews() {
		// 布局
		setLayoutParams(layoutParams);
		// 初始化界面
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.media_loading, this, true);

		// 初始化布局
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		
		loadingImage=(ImageView) findViewById(R.id.loading_image);
		
		// loading_image must have an AnimationDrawable background, or this cast throws
		// ClassCastException.
		animation=(AnimationDrawable) loadingImage.getBackground();
		
		Log.d(tag, "initViews is ok");
	}

	/**
	 * 开始显示
	 */
	public void startLoading() {
		animation.start();
		setVisibility(View.VISIBLE);
	}
	
	public void stopLoading(){
		// Acts only from VISIBLE; a view that is already GONE or INVISIBLE is left unchanged.
		if (this.getVisibility() == View.VISIBLE) {
			animation.stop();
			setVisibility(View.GONE);
		}
	}
	
	public void setListener(LoadingListener listener){
		this.listener=listener;
	}

}
