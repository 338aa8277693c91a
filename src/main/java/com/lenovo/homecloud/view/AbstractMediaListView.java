/*
 * Base for paged media list pages. init inflates the list layout, binds the empty image, list and
 * loading view, and attaches a ListScrollListener that asks the subclass for the next page through
 * loadNextPage. Results arrive through the MediaListCallback held in resultListener. That callback
 * updates itemCount, totalCount and pageIndex on this object and clears pageLoading. pageLoading
 * is the state the scroll listener and callback share, and it stops another page from starting
 * while one is pending. Subclasses supply the adapter, the page request and the filtering.
 */
package com.lenovo.homecloud.view;

import android.content.Context;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.browse.BrowseListener;
import com.pv.twonky.mediacontrol.Bookmark;

import java.util.ArrayList;

public abstract class AbstractMediaListView extends BasePageView {
  protected BaseAdapter adapter;

  private ImageView emptyImage;

  protected MediaLoading loadingView;

  /**
   * Counts raw items received across all pages, before filtering. ListScrollListener compares it
   * with totalCount to decide whether another page exists.
   */
  protected int itemCount = 0;

  /**
   * Called by ListScrollListener after it sets pageLoading to true. MediaListCallback clears the
   * flag in onResult and onFinish.
   */
  abstract void loadNextPage();

  /**
   * Receives each raw page from MediaListCallback. An empty return makes the callback show the
   * no-video image.
   */
  abstract ArrayList filterItems(ArrayList items);

  public AbstractMediaListView(Context context, Bookmark bookmark) {
    super(context);
    this.bookmark = bookmark;
    initBookmark();
  }

  private void initBookmark() {
  }

  @Override
  protected void init() {
    super.init();
    inflate(getContext(), R.layout.music_list, this);
    emptyImage = (ImageView) findViewById(R.id.list_empty);
    listView = (ListView) findViewById(R.id.music_list);
    loadingView = (MediaLoading) findViewById(R.id.loading_layout);
    listView.setOnScrollListener(scrollListener);
  }

  /**
   * Overwritten with the total reported by every successful result.
   */
  int totalCount = 0;

  protected int pageIndex = 0;

  /**
   * Set by ListScrollListener before loadNextPage, cleared by MediaListCallback.
   */
  public boolean pageLoading = false;

  AbsListView.OnScrollListener scrollListener = new ListScrollListener(this);

  BrowseListener resultListener = new MediaListCallback(this);

  protected Bookmark bookmark;

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Reads the "mediamark" and "bookmark" extras; without data both become null.
    mediaMark = data == null ? null : data.getStringExtra("mediamark");
    rendererMark = data == null ? null : data.getStringExtra("bookmark");
  }

  protected void resetPaging() {
    // totalCount is not reset here; the next successful result replaces it.
    pageIndex = 0;
    itemCount = 0;
  }

  protected String mediaMark;

  protected String rendererMark;

  @Override
  public void onDestroy() {
    unregisterListener();
    super.onDestroy();
  }

  public void setListEmptyImageID(int imageID) {
    // 0 clears the image; any other value is used as a drawable resource id.
    if (imageID == 0) {
      emptyImage.setImageDrawable(null);
    } else
      emptyImage.setImageResource(imageID);
  }
}
