/*
 * Activity for picking a disk layout: RAID 0, RAID 1 or JBOD, each with its own sub-options. Every
 * option row shares one click listener, which hands the clicked id to updateSelection. That method
 * marks the checkboxes, records the mode code in raidMode and sends follow-up queries. Their
 * replies go to statusListener, like the disk count requested on each start. The confirm button
 * has its own listener, built with this activity.
 */
package com.lenovo.homecloud.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lenovo.homecloud.BaseActivity;
import com.lenovo.homecloud.R;
import com.lenovo.homecloud.dialog.CircleProgressDialog;
import com.lenovo.homecloud.network.RequestListener;
import com.lenovo.homecloud.network.ServiceRequestFactory;

public class RaidConfigSetPage extends BaseActivity {
    CircleProgressDialog waitDialog;
    /**
     * Number of disks; the JBOD branch sends its disk query only when this is 2.
     */
    int diskCount;
    /**
     * Mode code of the chosen top-level option: "0" for RAID 0, "1" for RAID 1, "J" for JBOD;
     * sub-option clicks leave it unchanged.
     */
    String raidMode = "0";
    // 选中的项
    int selectedLayoutId = R.id.raid0_set_layout;
    int pendingLayoutId = R.id.raid0_set_layout;
    String previousMode = "1";
    /** 网络连接回调 */
    RequestListener statusListener = new RaidConfigCallback(this);
    // 一堆布局控件
    RelativeLayout rebuildLayout,recoveryLayout;
    RelativeLayout applyLayout,jbodRebuildLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raid_config_set);
        setupTitleBar(getString(R.string.raid_setting), R.drawable.back_button_selector,0);

        // 配置
        RelativeLayout raid0Layout =(RelativeLayout)findViewById(R.id.raid0_set_layout);
        RelativeLayout raid1Layout =(RelativeLayout)findViewById(R.id.raid1_set_layout);
        RelativeLayout jbodLayout  =(RelativeLayout)findViewById(R.id.jbod_set_layout);

        rebuildLayout           = (RelativeLayout)   findViewById(R.id.raid1_rebuild_layout);
        recoveryLayout          = (RelativeLayout)   findViewById(R.id.raid1_recovery_layout);
        applyLayout             = (RelativeLayout)   findViewById(R.id.jbod_apply_layout);
        jbodRebuildLayout       = (RelativeLayout)   findViewById(R.id.jbod_rebuild_layout);

        raid0Layout.setOnClickListener(layoutClickListener);
        raid1Layout.setOnClickListener(layoutClickListener);
        jbodLayout. setOnClickListener(layoutClickListener);
        rebuildLayout.setOnClickListener(layoutClickListener);
        recoveryLayout.setOnClickListener(layoutClickListener);
        applyLayout.setOnClickListener(layoutClickListener);
        jbodRebuildLayout.setOnClickListener(layoutClickListener);

        Button confirmButton = (Button)findViewById(R.id.button_raid_set);
        confirmButton.setOnClickListener(new ConfirmSetClickListener(this));
    }

    @Override
    protected void onStart() {
        // The disk count is requested on every start, not only on creation, so returning to the
        // page asks again.
        ServiceRequestFactory.getInstance().raidHardDiskCount(statusListener);
        super.onStart();
    }
    // 选项单击事件
    private	View.OnClickListener layoutClickListener = new RaidOptionClickListener(this);

    /**
     * Looks the checkboxes up on each call. Each top-level option clears the other two top-level
     * boxes, and each sub-option flips only its own pair of boxes. Whatever id is passed becomes
     * selectedLayoutId, sub-options included.
     */
    void updateSelection(int layoutId){
        ImageView raid0Checkbox =(ImageView)findViewById(R.id.raid0_set_checkbox);
        ImageView raid1Checkbox =(ImageView)findViewById(R.id.raid1_set_checkbox);
        ImageView jbodCheckbox  =(ImageView)findViewById(R.id.jbod_set_checkbox);

        ImageView rebuildCheckbox = (ImageView)findViewById(R.id.raid1_rebuild_checkbox);
        ImageView recoveryCheckbox= (ImageView)findViewById(R.id.raid1_recovery_checkbox);

        ImageView applyCheckbox = (ImageView)findViewById(R.id.jbod_apply_checkbox);
        ImageView jbodRebuildCheckbox = (ImageView)findViewById(R.id.jbod_rebuild_checkbox);
        switch (layoutId) {
            case R.id.raid0_set_layout:
                raidMode = "0";
                raid0Checkbox.setSelected(true);
                raid1Checkbox.setSelected(false);
                jbodCheckbox.setSelected(false);

                // RAID 0 has no sub-options, so all four sub-option rows are hidden.
                rebuildLayout.setVisibility(View.GONE);
                recoveryLayout.setVisibility(View.GONE);
                applyLayout.setVisibility(View.GONE);
                jbodRebuildLayout.setVisibility(View.GONE);
                break;
            case R.id.raid1_set_layout:
                raidMode = "1";
                raid0Checkbox.setSelected(false);
                raid1Checkbox.setSelected(true);
                jbodCheckbox.setSelected(false);

                // RAID 1 hides the JBOD rows, leaves the rebuild and recovery rows as they are,
                // and asks the device which disks are in the array.
                ServiceRequestFactory.getInstance().raidDiskInRAID(statusListener);
                applyLayout.setVisibility(View.GONE);
                jbodRebuildLayout.setVisibility(View.GONE);
                break;
            case R.id.raid1_rebuild_layout:
                rebuildCheckbox.setSelected(true);
                recoveryCheckbox.setSelected(false);
                break;
            case R.id.raid1_recovery_layout:
                rebuildCheckbox.setSelected(false);
                recoveryCheckbox.setSelected(true);
                break;
            case R.id.jbod_set_layout:
                raidMode = "J";
                raid0Checkbox.setSelected(false);
                raid1Checkbox.setSelected(false);
                jbodCheckbox.setSelected(true);

                rebuildLayout.setVisibility(View.GONE);
                recoveryLayout.setVisibility(View.GONE);
                // Example: with diskCount 2 and pendingLayoutId equal to the JBOD row, the disk
                // query is sent. With any other count or pending id, nothing is requested and the
                // JBOD rows keep their visibility.
                if(diskCount == 2){
                    if(pendingLayoutId == R.id.jbod_set_layout){
                        ServiceRequestFactory.getInstance().raidDiskInRAID(statusListener);
                    }
                }
                break;
            case R.id.jbod_apply_layout:
                applyCheckbox.setSelected(true);
                jbodRebuildCheckbox.setSelected(false);
                break;
            case R.id.jbod_rebuild_layout:
                applyCheckbox.setSelected(false);
                jbodRebuildCheckbox.setSelected(true);
                break;
        }
        selectedLayoutId = layoutId;
    }
}
