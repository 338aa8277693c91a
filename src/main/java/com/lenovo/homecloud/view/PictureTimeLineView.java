/*
 * Builds one timeline row: a title with the album name, a vertical line and a grid of the album's
 * children sized for two items per row. The constructor computes each cell's width from the screen
 * width and dimension resources, then initView inflates the layout and gives the grid and line
 * explicit heights. After release, getView returns null and setItemClickListener can no longer be
 * used.
 */
package com.lenovo.homecloud.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.homecloud.AlbumAdapter;
import com.lenovo.homecloud.BeaconApplication;
import com.lenovo.homecloud.R;
import com.lenovo.homecloud.content.FolderNode;
import com.lenovo.homecloud.pictures.uitls.ImageFetcher;

public class PictureTimeLineView
{

	private ImageView lineView;
	private TextView titleView;
	private GridView gridView;
	private Context context;
	private RelativeLayout container;
	private FolderNode album;
	private AlbumAdapter adapter;
	private int itemWidth;
	private int gridMarginTop;

	public PictureTimeLineView(Context context, FolderNode album,
			ImageFetcher imageFetcher, View.OnClickListener clickListener, int folderIndex)
	{
		this.context = context;
		this.album = album;
		Resources r = this.context.getResources();
		itemWidth = ((BeaconApplication) this.context
				.getApplicationContext()).getScreenWidth()
				- r.getDimensionPixelSize(R.dimen.common_content_margin)
				* 5
				- r.getDimensionPixelSize(R.dimen.media_time_line_line_width)
				- r.getDimensionPixelSize(R.dimen.media_time_line_dot_margin);
		itemWidth/=2;
		itemWidth +=r.getDimensionPixelSize(R.dimen.media_time_line_bg_shadow);
		adapter = new AlbumAdapter(context, this.album.getChildren(),
				imageFetcher, itemWidth, clickListener,folderIndex);
		initView();

	}

	private void initView()
	{
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		container = (RelativeLayout) inflater.inflate(R.layout.picture_time_line_layout, null);
		lineView = (ImageView) container.findViewById(R.id.time_line_line);
		titleView = (TextView) container.findViewById(R.id.time_line_title);
		titleView.setText(album.getName());
		gridView = (GridView) container.findViewById(R.id.time_line_grid);
		gridView.setAdapter(adapter);
		int gridHeight = computeGridHeight();
		// The line spans the grid height plus one top margin; computeGridHeight must run first
		// because it sets gridMarginTop.
		lineView.getLayoutParams().height = gridMarginTop + gridHeight;
		gridView.getLayoutParams().height = gridHeight;

	}

	private int computeGridHeight()
	{
		int count = album.getChildren().size();
		gridMarginTop = context.getResources().getDimensionPixelSize(
				R.dimen.media_time_line_grid_marginT);
		int height = 0;
		// Rows are count / 2 rounded up, each itemWidth plus one top margin tall. Example: 5
		// children, itemWidth 314 and margin 10 give 324 * 3 = 972; no children give 0.
		if (count % 2 == 0)
		{
			height = (itemWidth+ gridMarginTop) * count / 2;
		} else
		{
			height = (itemWidth + gridMarginTop)
					* (count / 2 + 1);

		}
		return height;
	}

	public RelativeLayout getView()
	{
		return container;
	}
	
	public void setItemClickListener(AdapterView.OnItemClickListener l)
	{
	    gridView.setOnItemClickListener(l);
	}
	
	public void release()
	{
	    context=null;
	    container=null;
	    lineView=null;
	    titleView=null;
	    gridView=null;
	    adapter=null;
	    album=null;
	}

}
