/*
 * Base LinearLayout for the app's pages. It gives them lifecycle hooks that subclasses override,
 * all empty here, plus a shared circular progress dialog and a needRefresh flag. Subclasses must
 * call init() to create the dialog before showProgress or hideProgress can do anything.
 * registerListener and unregisterListener add and remove one ServerStatusHandler with the
 * ServerContextManager singleton. That handler sets needRefresh on server updates, and subclasses
 * read the flag to decide whether to reload.
 */
package com.lenovo.homecloud.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.browse2.ServerContextManager;
import com.lenovo.homecloud.dialog.CircleProgressDialog;
import com.pv.twonky.mediacontrol.ServerStatusListener;

import java.util.List;

public class BasePageView extends LinearLayout {

    protected ListView listView;
    protected boolean allSelected;
    private CircleProgressDialog progressDialog;
    /**
     * Starts true so a subclass's first refresh-aware resume loads data; ServerStatusHandler sets
     * it true again on server updates.
     */
    public boolean needRefresh = true;
    private Context context;
    /**
     * One instance per page, so the same object that was added is the one removed.
     */
    private ServerStatusListener serverListener = new ServerStatusHandler(this);

    public BasePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public BasePageView(Context context) {
        super(context);
        this.context = context;
    }

    protected void init() {
        setOrientation(VERTICAL);
        // Until this runs, progressDialog is null and both showProgress and hideProgress do
        // nothing.
        progressDialog = CircleProgressDialog.createCircleProgressDialog(context);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getResources().getString(
                R.string.proccess_wait));
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public void setTitleView(TextView title) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDataLoaded(@SuppressWarnings("rawtypes") List firsList,
            @SuppressWarnings("rawtypes") List secondList) {
    }

    public void onRefresh() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void toggleSelectAll() {
    }

    protected void onRequestsComplete() {
    }

    public void onDestroy() {
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    protected void showProgress() {
        // Skips showing while the hosting Activity is finishing; the cast requires the page's
        // context to be an Activity, otherwise a ClassCastException is thrown.
        if (progressDialog != null && !progressDialog.isShowing()
                && context != null && !((Activity) context).isFinishing())
            progressDialog.show();
    }

    protected void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    public void onShow() {
    }

    public void registerListener() {
        ServerContextManager.getInstance().addServerStatusListener(
                serverListener);
    }

    public void unregisterListener() {
        ServerContextManager.getInstance().removeServerStatusListener(
                serverListener);
    }
}
