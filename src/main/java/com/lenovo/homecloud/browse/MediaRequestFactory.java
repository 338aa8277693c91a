/*
 * Creates LoadTask requests for four browse kinds, each bound to the caller's listener and passed
 * to execute before being returned. With useSoap the task gets a "mediaListGet" call for the
 * "mediamanager" service, carrying the bookmark's text as the "id" property, together with a
 * BrowseAction tag. Otherwise the task receives the browse action, the bookmark and the begin
 * offset directly.
 */
package com.lenovo.homecloud.browse;

import com.lenovo.homecloud.network.ServiceRequestFactory;
import com.pv.twonky.mediacontrol.Bookmark;

import org.ksoap2.serialization.SoapObject;

public class MediaRequestFactory {
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static MediaRequestFactory instance = null;

	private MediaRequestFactory() {
	}

	public static MediaRequestFactory getInstance() {
		if (instance == null) {
			instance = new MediaRequestFactory();
		}
		return instance;
	}

	/**
	 * On the SOAP path param must be non-null because its toString() is called, and begin is not
	 * passed to the task.
	 */
	public LoadTask newMediaRequest(BrowseListener listener, Bookmark param, int begin, boolean useSoap) {
		LoadTask request = new LoadTask(listener, useSoap);
		if (useSoap) {
			// The SOAP namespace comes from urlFormat filled with the service name, which must
			// match the "mediamanager" passed to execute below.
			SoapObject action = new SoapObject(String.format(ServiceRequestFactory.urlFormat,
			        "mediamanager"), "mediaListGet");
			action.addProperty("id", param.toString());
            request.execute(65, "mediamanager", action,
					BrowseAction.ACTION_MEDIA_ALL);
		} else {
		    request.execute(BrowseAction.ACTION_MEDIA_ALL, param, begin);
		}
		return request;
	}

	/**
	 * Off the SOAP path this runs ACTION_PICTURE_ALL with the bookmark and begin offset.
	 */
	public LoadTask newPictureRequest(BrowseListener listener, Bookmark param, int begin, boolean useSoap) {
		LoadTask request = new LoadTask(listener, useSoap);
		if (useSoap) {
			SoapObject action = new SoapObject(String.format(ServiceRequestFactory.urlFormat,
			        "mediamanager"), "mediaListGet");
			action.addProperty("id", param.toString());
			request.execute(65, "mediamanager", action,
					BrowseAction.ACTION_MEDIA_ALL);

		} else {
		    request.execute(BrowseAction.ACTION_PICTURE_ALL, param, begin);
		}
		return request;
	}

	/**
	 * Same two paths as newMediaRequest, tagged ACTION_MEDIA_ALBUM on both.
	 */
	public LoadTask newAlbumRequest(BrowseListener listener, Bookmark param, int begin, boolean useSoap) {
		LoadTask request = new LoadTask(listener, useSoap);
		if (useSoap) {
			SoapObject action = new SoapObject(String.format(ServiceRequestFactory.urlFormat,
			        "mediamanager"), "mediaListGet");
			action.addProperty("id", param.toString());
			request.execute(65, "mediamanager", action,
					BrowseAction.ACTION_MEDIA_ALBUM);

		} else {
		    request.execute(BrowseAction.ACTION_MEDIA_ALBUM, param, begin);
		}
		return request;
	}

	/**
	 * Same two paths, tagged ACTION_PICTURE_TIME_ALBUM on both.
	 */
	public LoadTask newPictureAlbumRequest(BrowseListener listener, Bookmark param, int begin,
			boolean useSoap) {
		LoadTask request = new LoadTask(listener, useSoap);
		if (useSoap) {
			SoapObject action = new SoapObject(String.format(ServiceRequestFactory.urlFormat,
			        "mediamanager"), "mediaListGet");
			action.addProperty("id", param.toString());
			request.execute(65, "mediamanager", action,
					BrowseAction.ACTION_PICTURE_TIME_ALBUM);
		} else {
		    request.execute(BrowseAction.ACTION_PICTURE_TIME_ALBUM, param, begin);
		}
		return request;
	}
}
