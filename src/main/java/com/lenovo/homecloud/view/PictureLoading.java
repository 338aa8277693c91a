/*
 * Loading view that inflates the same media_loading layout as MediaLoading and keeps its image's
 * AnimationDrawable background. Callers drive it only through sendMessage, which queues an integer
 * code to a handler built with this view. That handler decides what each code does to the view.
 */
package com.lenovo.homecloud.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lenovo.homecloud.R;

public class PictureLoading extends LinearLayout {

    private Context context; // Context(用以加载资源文件)

    private ImageView loadingImage;// loading显示的画面
    LinearLayout loadingLayout;
    // loading view布局参数
    private FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
            LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    // animation
    AnimationDrawable animation;
    // 标签
    private String tag = "MediaLoading";

    // Handler
    private Handler handler = new PictureLoadingHandler(this);

    // 构造函数
    public PictureLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    // 初始化loading界面
    private void initViews() {
        // 布局
        setLayoutParams(layoutParams);
        // 初始化界面
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the inflated views to this layout, so the findViewById calls below search them.
        inflater.inflate(R.layout.media_loading, this, true);

        // 初始化布局
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);

        loadingImage = (ImageView) findViewById(R.id.loading_image);

        // loading_image must have an AnimationDrawable background, or this cast throws.
        animation = (AnimationDrawable) loadingImage.getBackground();

        Log.d(tag, "initViews is ok");
    }


    public void sendMessage(int message) {
        // The code travels in msg.what. Handler.sendMessage only queues it, so it is handled after
        // this call returns.
        Message msg = new Message();
        msg.what = message;
        handler.sendMessage(msg);
    }
}
