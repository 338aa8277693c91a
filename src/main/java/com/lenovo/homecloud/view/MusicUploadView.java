/*
 * Lets the user check local music entries and queue them for upload to a folder on the device.
 * onDataLoaded receives the local entries and the remote folder listing, filters the entries
 * against that listing and builds the list UI. The target folder lives in currentPath, which is
 * restored from and saved to the settings provider per user and device. Both buttons first send
 * fileListGet for that folder. The reply either opens a folder picker, handled in
 * onActivityResult, or runs uploadSelected. onRequestsComplete then adds the transfer tasks and
 * closes the activity. Selection lives in each NetworkDevice's checked flag, is mirrored by
 * selectedCount and is sent out as a broadcast.
 */
package com.lenovo.homecloud.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.homecloud.BeaconApplication;
import com.lenovo.homecloud.CopyOrMoveActivity;
import com.lenovo.homecloud.R;
import com.lenovo.homecloud.asynctask.SoapRequestTask;
import com.lenovo.homecloud.content.AppPaths;
import com.lenovo.homecloud.content.FileListItem;
import com.lenovo.homecloud.content.NetworkDevice;
import com.lenovo.homecloud.content.TransferRecord;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.data.SettingColumns;
import com.lenovo.homecloud.dialog.CircleProgressDialog;
import com.lenovo.homecloud.display.FileTools;
import com.lenovo.homecloud.network.RequestListener;
import com.lenovo.homecloud.network.ServiceRequestFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MusicUploadView extends BasePageView implements View.OnClickListener, RequestListener
{
	private Button uploadButton;
	private ImageView fileLogo;
	private TextView addressView;
	private TextView descriptionView;
	private CircleProgressDialog loadingDialog;
	/**
	 * Remote folder entries (FileListItem) received in onDataLoaded; setItems compares local names
	 * against them.
	 */
	private List remoteFolders;
	/**
	 * Maps a local entry's file name to the remote folder with the same name; it is rebuilt on
	 * each setItems call.
	 */
	private Map itemFolderMap;
	private ListView musicList;
	/**
	 * Target folder on the device. It may start with "|", which updateUploadDescription hides from
	 * the label; it goes through FileTools.stripPrefixMarker before requests.
	 */
	private String currentPath = "";
	List items;
	/**
	 * When false, entries already present remotely are dropped, and a loading layout shows until
	 * data arrives.
	 */
	private boolean showAllItems;
	/**
	 * Number of checked entries; toggleItem and toggleSelectAll keep it equal to the checked
	 * flags.
	 */
	private int selectedCount;
	private AudioUploadAdapter adapter;
	/**
	 * Set by the folder icon so that the next fileListGet reply opens the picker instead of
	 * uploading.
	 */
	private boolean waitingForPath = false;
	SoapRequestTask pendingTask;
	Context context;

	/**
	 * When showAllItems is false, a loading layout fills the view until init() replaces it.
	 */
	public MusicUploadView(Context context, boolean showAllItems)
	{
		super(context);
		this.context = context;
		this.showAllItems = showAllItems;
		if (!showAllItems)
		{
			LayoutInflater.from(context).inflate(
					R.layout.upload_loading, this);
		}
		
	}
	
	/**
	 * remoteFolders must be assigned first; onDataLoaded does this before calling here. Entries
	 * whose name matches a remote folder are recorded in itemFolderMap, and they are removed from
	 * the list when showAllItems is false.
	 */
	private void setItems(List list)
	{
		// A fresh list is filled from the argument, so the removals below only change items and
		// never the caller's list.
		items = new ArrayList();
		itemFolderMap = new HashMap();
		items.addAll(list);
		List existingItems = new ArrayList();
		if (items != null)
		{
			for (Object item : items)
			{
				NetworkDevice networkDevice = (NetworkDevice)item;
				for (Object folder : remoteFolders)
				{
					FileListItem fileListItem = (FileListItem)folder;
					if (networkDevice.getFileName().equals(fileListItem.getFileName()))
					{
						existingItems.add(networkDevice);
						itemFolderMap.put(networkDevice.getFileName(), fileListItem);
					}
				}
			}

			// Example: with entries a.mp3 and b.mp3 and a remote folder named b.mp3, b.mp3 is
			// mapped to that folder; with showAllItems false, items ends as [a.mp3].
			if (!showAllItems)
			{
				for (Object matched : existingItems)
				{
					items.remove(matched);
				}
			}
		}
		
		// The adapter is rebuilt here and attached to the list view only in init.
		adapter = new AudioUploadAdapter(this);
	}
	
	/**
	 * A null or empty path leaves both views untouched. A path starting with "Private" gets the
	 * private labels; any other path gets the public labels.
	 */
	private void updateUploadDescription(String s)
	{
		if (s != null && !s.equals(""))
		{
			if (s.startsWith("Private"))
			{
			    descriptionView.setText(context.getResources().getString(R.string.unvisible_to_other_users));
                addressView.setText((new StringBuilder())
                        .append(context.getResources().getString(
                                R.string.upload_to))
                        .append(context.getResources().getString(
                                R.string.private_file_btn)).append(s).toString());
			}
			else
			{
			    descriptionView.setText(context.getResources().getString(R.string.visible_to_other_users));
	            if(s.contains("|")){
	                // Only the displayed text loses "|"; s is a local reference, so currentPath
	                // keeps it. For example, "|/Music" is shown as the public label followed by
	                // "/Music".
	                s = s.replace("|", "");
	            }
	                addressView.setText((new StringBuilder())
	                        .append(context.getResources().getString(
	                                R.string.upload_to))
	                        .append(context.getResources().getString(
	                                R.string.public_file_btn)).append(s).toString());
	            Log.i("llx", "文字说明上传到"+context.getResources().getString(R.string.upload_to)
                        +context.getResources().getString(
                                R.string.private_file_btn)+s);
            }
		}
	}
	
	/**
	 * selectedCount must stay in step with the checked flags. The broadcast sends flag 0 when all
	 * items are selected and 1 otherwise.
	 */
	final void toggleItem(int i)
	{
		((NetworkDevice)items.get(i)).setChecked(!((NetworkDevice)items.get(i)).isChecked());
		adapter.notifyDataSetChanged();
		// Example: with 3 items and 2 checked, checking the third makes selectedCount 3, which
		// equals the size, so flag 0 is sent and allSelected becomes true. Unchecking one then
		// gives 2 and flag 1.
		if (((NetworkDevice)items.get(i)).isChecked())
		{
			selectedCount = 1 + selectedCount;
		}
		else
		{
			selectedCount = -1 + selectedCount;
		}
		Intent intent = new Intent("com.lenovo.homecloud.UpLoadActivity.SelectAllReciever");
		if(selectedCount == items.size()) {
		    intent.putExtra("flag", 0);
	        allSelected = true;
        } else {
            intent.putExtra("flag", 1);
            allSelected = false;
        }
		// The upload button is enabled only while at least one entry is checked.
		if (selectedCount == 0)
        {
            uploadButton.setClickable(false);
            uploadButton.setEnabled(false);
            uploadButton.setTextColor(getResources().getColor(R.color.video_list));
        }
        else
        {
            uploadButton.setClickable(true);
            uploadButton.setEnabled(true);
            uploadButton.setTextColor(getResources().getColor(R.color.common_button_text_color));
        }
		intent.putExtra("selectedNum", selectedCount);
        getContext().sendBroadcast(intent);            

	}

	/**
	 * Builds currentPath + separator + name for each checked item. For example, "/Music" and
	 * "a.mp3" give "/Music/a.mp3". A fileDelete is issued for each path, and the counter is sized
	 * to the number issued.
	 */
	private void uploadSelected()
	{
		showProgress();
		List<String> tempList = new ArrayList();
		boolean flag = false;
		// The outer loop collects the paths of checked entries. Once the iterator is exhausted,
		// the inner loop issues one request per path and the outer loop breaks.
		Iterator iterator = items.iterator();
		do
		{
			if (!iterator.hasNext())
			{
				// The counter is sized to tempList, so it expects one reply per request issued.
				RequestCompletionCounter uploadCounter = new RequestCompletionCounter(this, tempList.size());
				Iterator pathIterator = tempList.iterator();
				do
				{
					if (!pathIterator.hasNext())
					{
						break;
					}
					String s = (String)pathIterator.next();
					ServiceRequestFactory.getInstance().fileDelete(s, uploadCounter);
				} 
				while (true);

				break;
			}
			NetworkDevice networkDevice = (NetworkDevice)iterator.next();
			if (!networkDevice.isChecked())
			{
				continue;
			}
			flag = true;
			tempList.add((new StringBuilder())
					.append(currentPath).append(File.separator)
					.append(networkDevice.getFileName()).toString());
		} 
		while (true);

		// With no checked entry, no request is made and onRequestsComplete is called directly. It
		// then adds no task and leaves the activity open.
		if (!flag)
		{
			onRequestsComplete();
		}
	}
	
	/**
	 * Both helpers tolerate a null loadingDialog, which stays null until init creates it, and act
	 * only when the showing state would change.
	 */
	private void showLoading()
    {
        if (loadingDialog != null && !loadingDialog.isShowing())
        {
            loadingDialog.show();
        }
    }

    private void hideLoading()
    {
        if (loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }
    }

    protected void init()
	{
		// Drops the loading layout inflated by the constructor before inflating the real view.
		removeAllViews();
        
        View inflaterView = LayoutInflater.from(context).inflate(
                R.layout.music_upload_view, this);
        uploadButton = (Button) inflaterView.findViewById(R.id.music_upload);
        addressView = (TextView) inflaterView.findViewById(R.id.upload_to_address);
        fileLogo = (ImageView) findViewById(R.id.file_logo);
        descriptionView = (TextView) findViewById(R.id.upload_to_description);
        descriptionView.setText(context.getResources().getString(R.string.unvisible_to_other_users));
        addressView = (TextView) inflaterView.findViewById(R.id.upload_to_address);
        addressView.setText(context.getResources().getString(R.string.upload_to_video));
        // The loading dialog can be cancelled, and a cancel goes to TaskCancelListener.
        loadingDialog = CircleProgressDialog.createMessageProgressDialog(getContext(), true);
        loadingDialog.setMessage(getResources().getString(R.string.loading_data));
        loadingDialog.setOnCancelListener(new TaskCancelListener(this));
        // Must run after the views above are found, because updateUploadDescription writes to
        // descriptionView and addressView.
        restorePath();
       
        fileLogo.setOnClickListener(this);
        // Upload starts disabled when the list is empty or nothing is checked. A null items list
        // falls through to the selectedCount test.
        if(items != null && items.size() == 0) {
            uploadButton.setClickable(false);
            uploadButton.setEnabled(false);
        }else if(selectedCount==0){
            uploadButton.setClickable(false);
            uploadButton.setEnabled(false);
        }
        uploadButton.setOnClickListener(this);
        
        musicList = (ListView) inflaterView.findViewById(R.id.music_list);
        // adapter comes from setItems, so setItems has to run before init.
        musicList.setAdapter(adapter);
        musicList.setOnItemClickListener(new PanelItemClickListener(this));
        uploadButton.setVisibility(View.VISIBLE);
        super.init();
		
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Request code 20 matches the folder picker started from onMessageReply.
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
			default:
				break;
			case 20:
				// Only an OK result with request code 20 changes the folder. The new path is saved
				// for this user and device and then shown.
				currentPath = intent.getStringExtra("path");
				savePath(currentPath);
				Log.i("llx", "得到的音乐上传路径为"+currentPath);
				updateUploadDescription(currentPath);
				break;
			}
		}

		// Every result, including other request codes and non-OK results, is passed on to the
		// superclass.
		super.onActivityResult(requestCode, resultCode, intent);
	}
    
	
	/**
	 * Order matters: remoteFolders must be set before setItems, which reads it, and setItems must
	 * run before init, which attaches the adapter.
	 */
	public void onDataLoaded(List list, List list1)
	{
		remoteFolders = list1;
		setItems(list);
		init();
		super.onDataLoaded(list, list1);
	}
	
	/**
	 * Works as a toggle: when every entry is checked it unchecks all of them, otherwise it checks
	 * all of them.
	 */
	public void toggleSelectAll()
	{
		Intent intent = new Intent(
				"com.lenovo.homecloud.UpLoadActivity.SelectAllReciever");
		if (selectedCount == items.size())//for 点击全选，全选，再点击取消全选
		{
			intent.putExtra("flag", 1);
			allSelected = false;
			// The loop's update clause resets selectedCount to 0 after each entry. With an empty
			// list the body never runs, but the count already equals the size of 0.
			for (Iterator iterator = items.iterator(); iterator
					.hasNext(); selectedCount = 0)
			{
				NetworkDevice networkDevice = (NetworkDevice) iterator.next();
				networkDevice.setChecked(false);
			}
		} else
		{
			intent.putExtra("flag", 0);// 在点击全选后，再次点击全选时控制再次点击时做取消全选操作，标志值。flag如果等于0为做下一步操作
			allSelected = true;
			Iterator iterator = items.iterator();
			do {
				if (!iterator.hasNext())
					break;
				NetworkDevice networkDevice = (NetworkDevice) iterator.next();
				networkDevice.setChecked(true);
				// Set to the full size inside the loop, so with 4 entries selectedCount becomes 4
				// whatever it was before.
				selectedCount = items.size();
			} while (true);
		}

		if (selectedCount > 0)// for 只有选中一项或多项时，下方button可用
		{
			uploadButton.setClickable(true);
			uploadButton.setEnabled(true);
			uploadButton.setTextColor(getResources().getColor(
					R.color.common_button_text_color));
		} else
		{
			uploadButton.setEnabled(false);
			uploadButton.setTextColor(getResources().getColor(
					R.color.video_list));
		}

		// The broadcast carries flag 1 after clearing and 0 after checking all, together with the
		// new count.
		intent.putExtra("selectedNum", selectedCount);
		adapter.notifyDataSetChanged();
		getContext().sendBroadcast(intent);

	}

	/**
	 * Adds one transfer task per checked item. The activity closes only when at least one task was
	 * added.
	 */
	protected void onRequestsComplete()
	{
		boolean flag = false;
		Iterator iterator = items.iterator();
		do
			{
				if (!iterator.hasNext())
				{
					// hideProgress, the toast and finish run once, after the loop, and only if a
					// task was added. context must be an Activity for these casts.
					if (flag)
					{
						hideProgress();
						Toast.makeText(context,
								context.getResources().getString(R.string.task_add_upload),
								Toast.LENGTH_SHORT).show();
						((Activity) context).finish();
						((Activity) context).overridePendingTransition(R.anim.left_in,
								R.anim.right_out);
					}
					break;
				}
				NetworkDevice networkDevice = (NetworkDevice) iterator.next();
				if (networkDevice.isChecked())
				{
					flag = true;
					// Each record targets currentPath plus the separator plus the file name, the
					// same path uploadSelected built, and keeps the entry's local path as the
					// source.
					TransferRecord transferRecord = new TransferRecord();
					transferRecord.setFileName(networkDevice.getFileName());
					// Long.parseLong throws NumberFormatException if getSize() is not a
					// decimal number.
					transferRecord.setFileSize(Long.parseLong(networkDevice
							.getSize()));
					transferRecord.setTaskType(2);
					transferRecord.setPause("1");
					transferRecord.setTransferredBytes(0L);
					transferRecord.setFilePath((new StringBuilder())
							.append(currentPath).append(File.separator)
							.append(networkDevice.getFileName()).toString());
					transferRecord.setLocalPath(networkDevice.getPath());
					SessionState.taskService.addUpload(transferRecord);
				}
			} while (true);

	}

    @Override
    public void onMessageSent(int arg0)
    {
        // Shows a wait dialog unless loadingDialog is already showing. The new dialog replaces
        // loadingDialog, so later hideLoading calls dismiss it, and it lacks the cancel listener
        // set in init.
        if(loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = CircleProgressDialog.showProgressDialog(getContext(), getContext().getResources().getText(
                    R.string.proccess_wait));
        }
    }

    public void onMessageReply(int msgId, int errorCode, String body)
    {
        // errorCode -1 hides the dialog and shows a network error, leaving currentPath and
        // waitingForPath unchanged.
        if (errorCode == -1)
        {
            hideLoading();
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
            return;
        }
        else
        {
            switch (msgId)
            {
                case 18:
                {
                    // On 9998 or 9999 the folder is reset to "|" plus the separator plus the music
                    // type, then saved and shown. waitingForPath keeps its value in this branch.
                    if ("9998".equals(body) || "9999".equals(body))
                    {
                        Toast.makeText(getContext(), R.string.content_folde_not_exist, Toast.LENGTH_LONG).show();
                        currentPath = "|" + File.separator + AppPaths.getMusicType();
                        savePath(currentPath);
                        updateUploadDescription(currentPath);
                    }
                    else if (waitingForPath)
                    {
                        // Cleared before starting the picker so that the next reply leads to an
                        // upload. The picker receives currentPath and answers with request code
                        // 20.
                        waitingForPath = false;
                        Intent intent = new Intent();
                        intent.setFlags(3);
                        intent.putExtra("path", currentPath);
                        intent.setClass(context, CopyOrMoveActivity.class);
                        Activity activity = (Activity)this.getContext();
                        activity.startActivityForResult(intent, 20);
                    }
                    else
                    {
                        // Reached from the upload button once the folder check passed.
                        uploadSelected();
                    }
                    break;
                }

                default:
                    break;
            }
            // Runs for every msgId, whether it was handled or not.
            this.hideLoading();
        }
    }

    @Override
    public void onMessageFailed(int arg0)
    {
    }
    
    /**
     * Updates music_position in the settings rows for this user and device. If no row matches,
     * nothing is written, because update does not insert.
     */
    public void savePath(String path){
        ContentResolver cr = context.getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put("music_position",path);
        int value = cr.update(SettingColumns.CONTENT_URI, cv, 
                          "username=? and deviceUuid=?",
                          new String[]{SessionState.getUserName(),
                            ((BeaconApplication)this.getContext().getApplicationContext()).getDeviceId_2()});
        Log.i("llx", "更新的数据条数为： "+value+"path:"+path);
        
    }
    
    public void restorePath() {
        ContentResolver resolver = context.getContentResolver();
        
        Cursor cursor = resolver
                .query(SettingColumns.CONTENT_URI,
                        new String[]{"music_position", "syscTime"},
                        "username=? and deviceUuid=?",
                        new String[]{SessionState.getUserName(),
                        		((BeaconApplication)context.getApplicationContext()).getDeviceId_2()}, null);
        // If several rows match, the last one read wins. With none, currentPath keeps its current
        // value.
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext())
            {
                int userIndex = cursor
                        .getColumnIndex("music_position");
                currentPath = cursor.getString(userIndex);
                Log.i("llx", "取得音乐上传的路径为"+currentPath);
            }
            
        }
        if(cursor != null) {
            cursor.close();
        }
        // With an empty path the labels stay as init set them.
        updateUploadDescription(currentPath);
    }

	@Override
	public void onClick(View v)
	{
		// Both buttons send fileListGet for the target folder. Only the folder icon sets
		// waitingForPath, so its reply opens the picker while the upload button's reply leads to
		// uploadSelected.
		int id = v.getId();
		switch (id){
			case R.id.music_upload:
				showLoading();
		        pendingTask = ServiceRequestFactory.getInstance().fileListGet(FileTools.stripPrefixMarker(currentPath), this);
		        break;
			case R.id.file_logo:
				showLoading();
		        waitingForPath = true;
				pendingTask = ServiceRequestFactory.getInstance().fileListGet(FileTools.stripPrefixMarker(currentPath), this);
				break;
			default:
				break;
		}
		
	}
}
