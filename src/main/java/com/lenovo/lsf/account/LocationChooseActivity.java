/*
 * Shows a list of locations and returns the one the user taps to the caller. onCreate builds
 * MyAdapter over the list from ToolUtil.getLocations and attaches the item listener. The adapter
 * shows each LocationInfo's name in a row, and the listener reads the tapped item back from that
 * same adapter. It puts the item's id and name into a result Intent, sets RESULT_OK and finishes,
 * so a caller sees the choice only if it started this activity for a result.
 */
package com.lenovo.lsf.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.lsf.account.model.LocationInfo;

import java.util.ArrayList;
import java.util.List;

public class LocationChooseActivity extends Activity {

    private static final String       TAG = "LocationChooseActivity";

    private ListView mList;
    BaseAdapter      mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids come from PsLoginActivity.getIdentifier, given a resource type and
        // name, so the named "location" layout and "list" id must resolve for setContentView and
        // findViewById to succeed.
        setContentView(PsLoginActivity.getIdentifier(this, "layout", "location"));

        mList = (ListView) findViewById(PsLoginActivity.getIdentifier(this, "id", "list"));
        // The list handed to the adapter must be non-null, because getCount calls size on it
        // directly.
        mAdapter = new MyAdapter(this, ToolUtil.getLocations(this));
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(onItemClickListener);

    }

    /**
     * Because the adapter was built from the same list, position indexes it directly and getItem
     * returns the tapped LocationInfo; the extras "id" and "name" are the keys the caller reads
     * from the result.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

                                                        @Override
                                                        public void onItemClick(AdapterView parent, View view,
                                                                int position, long id) {
                                                            LocationInfo oInfo = (LocationInfo) mAdapter.getItem(position);
                                                            oInfo.getId();
                                                            Intent intent = new Intent();
                                                            intent.putExtra("id", oInfo.getId());
                                                            intent.putExtra("name", oInfo.getName());
                                                            LocationChooseActivity.this.setResult(Activity.RESULT_OK,
                                                                    intent);
                                                            LocationChooseActivity.this.finish();
                                                        }

                                                    };

    /**
     * Static nested adapter holding an explicit activity reference, used only for the inflater
     * service and resource lookups.
     */
    static class MyAdapter extends BaseAdapter {
        private final LocationChooseActivity activity;
        private List          list = new ArrayList();

        public MyAdapter(LocationChooseActivity activity, List list) {
            super();
            this.activity = activity;
            Log.d(TAG, "MyAdapter  :  list =  " + list);
            this.list = list;
        }

        @Override
        public int getCount() {
            int ret = list.size();
            Log.d(TAG, "getCount  :  size =  " + ret);
            return ret;
        }

        @Override
        public Object getItem(int position) {
            return (LocationInfo) list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewgroup) {
            View ret = view;
            Log.d(TAG, "getView  :  position =  " + position);
            LayoutInflater oInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            if (null == ret) {
                ret = oInflater.inflate(PsLoginActivity.getIdentifier(activity, "layout", "location_list_item"), null);
            }
            TextView nameTextView = (TextView) ret.findViewById(PsLoginActivity.getIdentifier(activity, "id", "text"));
            LocationInfo oInfo = (LocationInfo) getItem(position);
            if (null != oInfo)
                nameTextView.setText(oInfo.getName());
            else
                nameTextView.setText("");

            return ret;
        }

    }

}
