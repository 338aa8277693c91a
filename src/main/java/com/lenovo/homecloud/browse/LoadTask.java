/*
 * Loads one batch of browse results in the background and reports it to a listener, either by
 * walking a media server context or by sending a SOAP request whose response is parsed as JSON.
 * loadData picks the source by useSoap, maps the outcome to a ResultCode, and dispatches on the
 * BrowseAction to a collector. The collectors move the ServerContext cursor with goIndex,
 * goDirectory and goParent, and read metadata into MediaDataM, TransferTask or FolderNode and
 * DeviceInfo objects. Helpers choose a playable URL, a scaled image URL and a duration, and share
 * the durationText field between parseDuration and getDurationText. The listener gets onStart
 * before the work, then the items, status and total, or onFinish if the task is cancelled.
 */
package com.lenovo.homecloud.browse;

import android.util.Log;

import com.lenovo.homecloud.asynctask.BackgroundTask;
import com.lenovo.homecloud.browse2.RendererManager;
import com.lenovo.homecloud.browse2.ServerContextManager;
import com.lenovo.homecloud.content.DeviceInfo;
import com.lenovo.homecloud.content.FolderNode;
import com.lenovo.homecloud.content.MediaDataM;
import com.lenovo.homecloud.content.TransferTask;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.display.TextUtil;
import com.lenovo.homecloud.network.MessageInfo;
import com.lenovo.homecloud.network.SoapClient;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.twonky.mediacontrol.MediaType;
import com.pv.twonky.mediacontrol.ObjectType;
import com.pv.twonky.mediacontrol.RendererContext;
import com.pv.twonky.mediacontrol.ServerContext;
import com.pv.twonky.metadata.MediaContainerMetadata;
import com.pv.twonky.metadata.MediaItemMetadata;
import com.pv.twonky.metadata.MediaObjectMetadata;
import com.pv.twonky.metadata.MediaResource;
import com.pv.twonky.metadata.Metadata;
import com.pv.util.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * Runs as a BackgroundTask whose background step returns a BrowseResult, which onResult forwards
 * to the listener.
 */
public class LoadTask extends BackgroundTask {

    /**
     * Chooses the source in loadData: true calls SoapClient and parses JSON, false reads a
     * ServerContext looked up by bookmark. It also decides how the args array is read.
     */
    private boolean useSoap;
    /**
     * May be null; every callback checks it before use, so a task without a listener still loads
     * but reports to no one.
     */
    private BrowseListener listener;
    public LoadTask(BrowseListener listener, boolean useSoap) {
        this.listener = listener;
        this.useSoap = useSoap;
    }

    /**
     * SUCCESS stays SUCCESS, DEVICE_GONE becomes NET_ERROR and any other value becomes
     * UNKNOWN_ERROR. It logs at error level on every call, success included.
     */
    private ResultCode mapResult(MediaControlResult r) {
    	ResultCode rc;
    	Log.e("GetMediaDataAsyncTask", "param = " + r.toString());
		switch (r) {
		case SUCCESS:
			rc = ResultCode.SUCCESS;
			break;
		case DEVICE_GONE:
			rc =  ResultCode.NET_ERROR;
			break;
		default:
			 rc =  ResultCode.UNKNOWN_ERROR;
			break;
		}
		return rc;
	}

	/**
	 * Null or empty text is UNKNOWN_ERROR. Any other text except the network marker counts as
	 * SUCCESS, so the JSON body itself is not checked here.
	 */
	private ResultCode mapStatus(String r) {
		ResultCode rc;
		if (r == null || r.length() == 0) {
			rc = ResultCode.UNKNOWN_ERROR;
		} else {
			// "9999" signals a network error
			if (r.equalsIgnoreCase("9999"))
				rc = ResultCode.NET_ERROR;
			else {
				rc = ResultCode.SUCCESS;
			}
		}
		return rc;
	}

    /**
     * Builds MediaDataM items for one page that starts at index and is bounded by endIndex.
     * Positions where goIndex fails are skipped, so the list can be shorter than the page.
     * Example: with 120 items and index 50, the loop covers 50 to 99.
     */
    private ArrayList collectMedia(ServerContext c, int index) {
        ArrayList l = new ArrayList();
        for (int i = index; i < endIndex(c, index); ++i) {
            if (c.goIndex(i)) {
                MediaDataM vo = new MediaDataM();
                // Both calls read this item's duration metadata. getDurationText parses it again,
                // and its text is set only when the duration came from the parsed Metadata object.
                vo.setDuration(parseDuration(c));
                vo.setTimeText(getDurationText(c));
                vo.setBookmark((c.getBookmark() == null  ? null : c.getBookmark().toString()));
                vo.setTitle(c.extractMetadata(MediaItemMetadata.TITLE, 0));
                vo.setUrl(bestUrl(c));
                vo.setObjectId(c.extractMetadata(MediaObjectMetadata.OBJECT_ID, 0));
                vo.setExtension(c.extractMetadata(MediaItemMetadata.EXTENSION, 0));
                vo.setMimeType(c.extractMetadata(MediaResource.RESOURCE_MIME_TYPE, 0));
                // Size is read only when present. A non-numeric value throws
                // NumberFormatException, which propagates out of this method.
                if (c.extractMetadata(MediaResource.RESOURCE_SIZE, 0) != null) {
                vo.setSize(Long.parseLong(c.extractMetadata(MediaResource.RESOURCE_SIZE, 0)));
                }
                vo.setThumbnailUrl(c.extractMetadata(MediaItemMetadata.ALBUM_ART_URI, 0));
                vo.setAlbum(c.extractMetadata(MediaItemMetadata.ALBUM, 0));
                vo.setArtist(c.extractMetadata(MediaItemMetadata.ARTIST, 0));
                vo.setMenuBarOpen(false);
                l.add(vo);
            }
        }
        return l;
    }

    /**
     * Retrieves albums from server context.
     * 
     * @param c ServerContext positioned on the album list.
     * @return List of albums.
     */
    private ArrayList collectTasks(ServerContext c, int index) {
        // Each entry is a TransferTask holding a title, cover, artist subtitle, bookmark and child
        // count. A null context gives an empty list.
        ArrayList l = new ArrayList();
        if (c == null) {
            return l;
        }
        for (int i = index; i < endIndex(c, index); ++i) {
            if (c.goIndex(i)) {
                TransferTask item = new TransferTask();
                item.setTitle(c.extractMetadata(MediaObjectMetadata.TITLE, 0));
                item.setCoverUrl(c.extractMetadata(MediaItemMetadata.ALBUM_ART_URI, 0));
                item.setSubtitle(c.extractMetadata(MediaContainerMetadata.ARTIST, 0));
                item.setBookmark((c.getBookmark() == null  ? null : c.getBookmark().toString()));
                String sizeStr = c.extractMetadata(MediaContainerMetadata.CHILD_COUNT, 0);
                if (sizeStr != null) {
                    // Integer.valueOf throws on a non-numeric count, and that is not caught here.
                    item.setChildCount(Integer.valueOf(sizeStr).intValue());
                }
                // For an image entry with no art URI, the cover is taken from the first child. The
                // cursor enters the directory and reads that child's scaled image URL. goParent
                // then restores the level, so the next goIndex(i) addresses a sibling again.
                // goParent is skipped when goDirectory fails, because the cursor never moved.
                if (item.getCoverUrl() == null 
                        && ObjectType.IMAGE.toString().equalsIgnoreCase(c.extractMetadata(MediaObjectMetadata.OBJECT_TYPE, 0))) {
                    if (c.goDirectory()) {
                        if (c.getCount() > 0) {
                            c.goIndex(0);
                            item.setCoverUrl(findImageUrl(c));
                        }
                        c.goParent();                            
                    }    
                }
                l.add(item);
            }
            
        }
        return l;
    }
    
    /**
     * Builds one MediaDataM from the object under the cursor. Image items get metadata fields,
     * plus a display URL and a thumbnail picked from all resources in loadMetadata. Every item
     * then gets its bookmark and title, and falls back to the first resource URI when no URL was
     * chosen.
     */
    private MediaDataM readMediaItem(ServerContext c) 
    {
        MediaDataM item = new MediaDataM();
        if (ObjectType.fromString(c.extractMetadata(MediaObjectMetadata.OBJECT_TYPE, 0)) == ObjectType.IMAGE) {
            item.setTitle(c.extractMetadata(MediaObjectMetadata.TITLE, 0));
            item.setTimeText(c.extractMetadata(MediaObjectMetadata.DATE, 0));
            item.setExtension(c.extractMetadata(MediaItemMetadata.EXTENSION, 0));
            item.setMenuBarOpen(false);
            item.setThumbnailUrl(c.extractMetadata(MediaResource.RESOURCE_URI, 0));
            item.setObjectId(c.extractMetadata(MediaItemMetadata.OBJECT_ID, 0));
            item.setMimeType(c.extractMetadata(MediaResource.RESOURCE_MIME_TYPE, 0));
            String sizeText = c.extractMetadata(MediaResource.RESOURCE_SIZE, 0);
            if (sizeText != null) {
            	item.setSize(Long.parseLong(sizeText));
            } 

            MediaObjectMetadata metadata = (MediaObjectMetadata) c.loadMetadata();
            if (metadata != null) {
                Map resourceMap = metadata.getResources();
                int width = 0;
                int bestDiff = Integer.MAX_VALUE;
                int minWitdh = Integer.MAX_VALUE;
                Iterator it = resourceMap.keySet().iterator();
                while (it.hasNext()) {
                    String resourceKey = (String)it.next();
                    MediaResource resource = (MediaResource)resourceMap.get(resourceKey);
                    // Example with SessionState.screenWidth 1080 and image resources 160, 1024 and
                    // 1920 wide: the diffs are 920, 56 and 840. The 1024 resource gives the URL
                    // and MIME type, and the 160 one, the narrowest, gives the thumbnail. Only the
                    // URL choice requires an image MIME type.
                    if (resource.getMediaType() == MediaType.IMAGE) {
                        String mimeType = resource.getMimeType();
                        // Keeps the image resource whose width is closest to
                        // SessionState.screenWidth, and ties keep the earlier one.
                        if ((Math.abs(resource.getWidth() - SessionState.screenWidth) < bestDiff) &&
                                TextUtil.isImageMime(mimeType)) {
                            width = resource.getWidth();
                            bestDiff = Math.abs(width - SessionState.screenWidth);
                            item.setUrl(resource.getUrl());
                            item.setMimeType(resource.getMimeType());
                        }
                        if (resource.getWidth() < minWitdh) {
                            minWitdh = resource.getWidth();
                            item.setThumbnailUrl(resource.getUrl());
                        } 
                        // Width and height come from the first image resource seen, not from the
                        // chosen one, because they are set only while the item width is still 0.
                        if (item.getWidth() == 0) {
                        	item.setWidth(resource.getWidth());
                        	item.setHeight(resource.getHeight());
                        }
                    }
                }
            }
        }
		// Runs for every object type. An exception here is printed, and the partly filled item is
		// still returned.
		try {
			item.setBookmark((c.getBookmark() == null ? null : c.getBookmark()
					.toString()));
			item.setTitle(c.extractMetadata(MediaObjectMetadata.TITLE, 0));
			if (item.getUrl() == null) {
				item.setUrl(c.extractMetadata(MediaResource.RESOURCE_URI, 0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        return item;
    }
    
    /**
     * Retrieves pictures from server context.
     * 
     * @param c ServerContext positioned on the picture list.
     * @return List of media data.
     */
    private ArrayList collectPictures(ServerContext c, int index) {
        // Reads every child from 0 to getCount() - 1 rather than one page, in the order set by the
        // caller's sort option. Positions where goIndex fails are skipped.
        ArrayList l = new ArrayList();
        if (c == null) {
            return l;
        }
        int en = c.getCount();
        for (int i = 0; i < en; ++i) {
            if (c.goIndex(i)) {
                MediaDataM item = readMediaItem(c);
                l.add(item);
            }
        }
        return l;
    }

    /**
     * Returns the first scaled image resource URL of the current image item,
     * or an empty string if there is none.
     */
    private String findImageUrl(ServerContext c) {
        // The no-match result is an empty string, not null. Non-image objects and objects without
        // RESOURCE_COUNT return it unchanged.
        String thumbURL = "";
        if(ObjectType.fromString(
                c.extractMetadata(MediaObjectMetadata.OBJECT_TYPE, 0)) == ObjectType.IMAGE) {

            String countStr = c.extractMetadata(MediaItemMetadata.RESOURCE_COUNT, 0);

            if(countStr != null) {

                int count = Integer.parseInt(countStr);

                // Resources are tried in index order, and the first image whose URI contains
                // either marker wins. Image resources without a marker are passed over.
                for(int k = 0; k < count; k++) {
                    if(ObjectType.fromString(c.extractMetadata(
                            MediaResource.RESOURCE_MEDIA_TYPE, k))==ObjectType.IMAGE) {
                        String url = c.extractMetadata(MediaResource.RESOURCE_URI, k);
                        if (url != null) {
                            if (url.contains("formatID=13") || url.contains("scale=")) {
                                thumbURL = url;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return thumbURL;
    }

    /**
     * This method walks through all items under root MediaContainer.
     */
    private ArrayList collectTimeAlbums(ServerContext c, int index) {
        // Unlike collectTasks and collectPictures, a null context returns null rather than an
        // empty list.
        ArrayList l = null;
        if (c == null) {
            Log.e("GetMediaDataAsyncTask", "ServerContext is null!!");
        } else {
            l = new ArrayList();
            int en = c.getCount();
            // Groups are walked from last to first. setIndex records the server index i, not
            // the position in the result list.
            for(int i= en-1; i>=0; i--) {
                if (c.goIndex(i)) {
                	// Each top-level group becomes a FolderNode named by its title, with one
                	// DeviceInfo per child container.
                	FolderNode vo = new FolderNode();
                	ArrayList list1 = new ArrayList();
                    String parentName = c.extractMetadata(Metadata.TITLE, 0);
					vo.setName(parentName);
                    
                    // Enters the group. The matching goParent after the inner loop returns the
                    // cursor to the top level before the next goIndex(i).
                    c.goDirectory();
                    // The loop runs from the last child down to j = 1, so the child at index 0 is
                    // not added; a group with one child yields an empty list.
                    for (int j = c.getCount() - 1; j > 0; j--) {
                        if (c.goIndex(j)) {
                        	DeviceInfo item = new DeviceInfo();
                            Bookmark bookmark = c.getBookmark();
                            String size = c.extractMetadata(Metadata.CHILD_COUNT, 0);
                            String name = c.extractMetadata(Metadata.TITLE, 0);
                            String url = c.extractMetadata(MediaContainerMetadata.ALBUM_ART_URI, 0);
                            if (bookmark != null) {
                                item.setBookmark(bookmark.toString());
                            }
                            // Titles join the group and child names: group "Trips" with child
                            // "Coast" gives "Trips-Coast". A null group title becomes "null"
                            // through String.valueOf.
                            item.setTitle(new StringBuilder(String.valueOf(parentName)).append("-").append(name).toString());
                            if (size != null) {
                                item.setChildCount(Integer.parseInt(size));
                            }
                            if (url != null) {
                                item.setCoverUrl(url);
                            } else {
                                // Without an art URI, the cover comes from the first grandchild as
                                // in collectTasks, and goParent restores the child level.
                                if (c.goDirectory()) {
                                    if (c.getCount() > 0) {
                                        c.goIndex(0);
                                        item.setCoverUrl(findImageUrl(c));
                                    }
                                    c.goParent();                            
                                }
                            }
                            item.setIndex(i);
                            list1.add(item);
                            Log.d("GetMediaDataAsyncTask", "PictureTimeAlbumData name = " + name);
                            Log.d("GetMediaDataAsyncTask", "PictureTimeAlbumData num = " + size);
                            Log.d("GetMediaDataAsyncTask", "PictureTimeAlbumData url = " + url);
                        }
                    }
					c.goParent();
					vo.setChildren(list1);
					l.add(vo);
                }
            }
        }
        return l;
    }
    
    // End of a page of up to 50 items; index -1 means all items.
    private int endIndex(ServerContext context, int arg1) {   
    	// Examples: 30 items gives 30 for any start; 200 items with arg1 50 gives 100; 200 items
    	// with arg1 -1 gives 200.
    	return (arg1 == -1 ? context.getCount() : (context.getCount() < 50 ? context.getCount()
				: arg1 + 50));
    }

    /**
     * Audio and video need a current renderer UDN, and without one the result stays null. With
     * one, a renderer context is moved to that renderer and each resource of the item's own media
     * type is checked with canPlay. The first playable URI wins, else the first matching URI, else
     * the "no_supported_objects" marker. Other object types use the first resource URI.
     */
    private String bestUrl(ServerContext c) {
        String bestUrl = null;
        if (c == null) {
            Log.e("GetMediaDataAsyncTask", "getBestUrl param error context is null!!!");
        } else {
            String objectType = c.extractMetadata(MediaObjectMetadata.OBJECT_TYPE, 0);
            switch (ObjectType.fromString(objectType)) {
                case AUDIO:
                case VIDEO:
                    if (RendererManager.getUdn() != null) {
                        String url = "no_supported_objects";
                        bestUrl = url;
                        RendererContext renderContext = MediaControl.createRendererContext();
                        if (renderContext == null) {
                            Log.e("GetMediaDataAsyncTask", "Error creating context: " + MediaControlResult.getLastResult());
                        } else {
                            Bookmark renbook = Bookmark.toBookmark(RendererManager.getUdn());
                            renderContext.goBookmark(renbook);
                        }
                        String countStr = c.extractMetadata(MediaItemMetadata.RESOURCE_COUNT, 0);
                        if (countStr != null) {
                            int count = Integer.parseInt(countStr);
                            // Example: resources video A (not playable) then video B (playable)
                            // give B. With both unplayable, A is kept. An audio resource on a
                            // video item is ignored.
                            for (int k = 0; k < count; ++k) {
                                if (ObjectType.fromString(c.extractMetadata(MediaResource.RESOURCE_MEDIA_TYPE, k)) == ObjectType.fromString(objectType)) {
                                    String pro = c.extractMetadata(MediaResource.RESOURCE_PROTOCOL_INFO, k);
                                    String candidate = c.extractMetadata(MediaResource.RESOURCE_URI, k);
                                   if (renderContext != null && renderContext.canPlay(pro)) {
                                        url = candidate;
                                        break;
                                    } else {
                                        // keep the first matching resource as a fallback
                                        if (url.equals("no_supported_objects")) {
                                            url = candidate;
                                        }
                                    }
                                }
                            }                 
                            bestUrl = url;
                        }
                    }
                    break;
                default:
                    bestUrl = c.extractMetadata(MediaResource.RESOURCE_URI, 0);
                    break;
            }
            Log.d("GetMediaDataAsyncTask", "bestUrl = " + bestUrl);
        }
        return bestUrl;
    }
    
    /**
     * Set by parseDuration only when the duration comes from the parsed Metadata object; read by
     * getDurationText.
     */
    private String durationText = null;
    /**
     * Parses the duration in milliseconds from MediaResource.RESOURCE_DURATION metadata.
     */
    public long parseDuration(ServerContext c) {
        // Returns milliseconds: -1 for a null context, and 0 when nothing usable is found.
        long duration = 0;
        if (c == null) {
            Log.e("GetMediaDataAsyncTask", "getDuration() contexts is null!!!");
            duration = -1; 
        } else {
            String dur = c.extractMetadata(MediaResource.RESOURCE_DURATION, 0);
            if (!TextUtils.isEmpty(dur)) {
                try {
                    // Reads "H:M:S" with optional fractional seconds. "1:02:03.5" gives 1 * 60 + 2
                    // = 62 minutes, then (3.5 + 62 * 60) * 1000 = 3723500. Fewer than three parts
                    // throws, is logged, and leaves 0.
                    String[] hr = dur.split(":");
                    duration = Long.parseLong(hr[0]);
                    duration = Long.parseLong(hr[1]) + duration * 60;
                    duration = (long) ((Double.parseDouble(hr[2]) + duration * 60) * 1000.0);
                } catch (Exception ex) {
                    Log.w("GetMediaDataAsyncTask", "Exception parsing duration: " + dur, ex);
                    duration = 0;
                }
            }
            // The Metadata object is consulted only when the string gave 0, so a successful string
            // parse leaves durationText untouched.
            if (c.getMetadata() != null) {
                Metadata data = Metadata.parse(c.getMetadata());
                if (duration == 0 && (data instanceof MediaItemMetadata)) {
                    duration = ((MediaItemMetadata)data).getDuration();
                    durationText = ((MediaItemMetadata)data).getDurationStr();
                }
            }
        }
        return duration;
    }




    /**
     * Delegates to loadData; the BrowseResult it returns is the object that onResult casts back.
     */
    @Override
    protected Object runInBackground(Object... args) {
        return loadData(args);
    }

    /**
     * Hands items, status and total to the listener first, then passes the result on to
     * BackgroundTask.onResult.
     */
    protected void deliverResult(BrowseResult r) {
        if (listener != null) {
            listener.onResult(r.items, r.status, r.total);
        }
        super.onResult(r);
    }

    /**
     * The cast assumes the object came from loadData; any other type throws ClassCastException.
     */
    @Override
    protected void onResult(Object obj) {
        deliverResult((BrowseResult) obj);
    }
    
    /**
     * Returns null when the duration was read from the RESOURCE_DURATION string, since only the
     * Metadata fallback sets the text.
     */
    protected String getDurationText(ServerContext ctx) {
        // durationText is a field kept between calls, so it is cleared here and each item gets
        // the text parsed from its own metadata.
        durationText = null;
        if (durationText == null) {
            parseDuration(ctx);
        }
        return durationText;
    }

    /**
     * Tells the listener that loading is starting, before the parent runs its own pre-execute
     * step.
     */
    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onStart();
        }
        super.onPreExecute();
    }

    /**
     * On cancel the listener gets onFinish instead of a result.
     */
    @Override
    protected void onCancelled() {
        if (listener != null) {
            listener.onFinish();
        }
        super.onCancelled();
    }

    /**
     * Reads args by position. Without SOAP: BrowseAction, Bookmark, and an Integer start index (-1
     * for all). With SOAP: an Integer action code, a String, a SoapObject, and a BrowseAction at
     * index 3, so four arguments are needed. Fewer than three arguments return a result with null
     * items and untouched status and total.
     */
    protected BrowseResult loadData(Object... args) {
        BrowseResult r = new BrowseResult();
        ArrayList list = null;
        if (args.length >= 3) {
            if (!useSoap) {

                BrowseAction action = (BrowseAction) args[0];
                Bookmark bookmark = (Bookmark) args[1];
                int index = (Integer) args[2];
                // Returns a result with no items and an error status when action or bookmark is
                // missing.
                if ((action == null) || (bookmark == null)) {
                    r.status = ResultCode.UNKNOWN_ERROR;
                    return r;
                }
                // Status is taken from the manager's last result immediately after the lookup.
                // Total is set only when a context is returned.
                ServerContextManager scManager = ServerContextManager.getInstance();
                ServerContext ctx = scManager.getServerContext(bookmark);
                r.status = mapResult(scManager.getLastResult());
                if (ctx != null) {
                    r.total = ctx.getCount();
                    switch (action) {
                        case ACTION_MEDIA_ALL:
                            list = collectMedia(ctx, index);
                            break;
                        case ACTION_MEDIA_ALBUM:
                            list = collectTasks(ctx, index);
                            break;
                        case ACTION_PICTURE_ALL:
                            // Newest-first sorting is requested before the pictures are read, so
                            // collectPictures walks them in that order.
                            ctx.setSortOption("date=descending");
                            list = collectPictures(ctx, index);
                            break;
                        case ACTION_PICTURE_TIME_ALBUM:
                            list = collectTimeAlbums(ctx, index);
                            break;
                    }
                }
            } else {
                // The action code is sent to SoapClient; the BrowseAction in args[3] only selects
                // the JSON parser.
                int action = (Integer) args[0];
                MessageInfo mi = new MessageInfo();
                mi.code = action;
                BrowseAction browseAction = (BrowseAction) args[3];
                if (args.length > 2) {
                    mi.text = SoapClient.callSoap(action, (String) args[1], (SoapObject) args[2]);
                } else {
                    mi.text = SoapClient.callSoap(action, (String) args[1], null);
                }
                r.status = mapStatus(mi.text);
                // JSON is parsed only on SUCCESS. ACTION_PICTURE_ALL has no SOAP case, so it
                // yields null items even with a success status.
                if (r.status == ResultCode.SUCCESS) {
                    switch (browseAction) {
                        case ACTION_MEDIA_ALL:
                            list = JsonParser.getInstance().parseMediaItems(mi.text);
                            break;
                        case ACTION_MEDIA_ALBUM:
                            list = JsonParser.getInstance().parseFolders(mi.text);
                            break;
                        case ACTION_PICTURE_TIME_ALBUM:
                            list = JsonParser.getInstance().parseContainers(mi.text);
                            break;
                    }
                }
            }
        }
        // Null when the action has no case or loading failed, so listeners must allow null items.
        r.items = list;
        return r;
    }

}
