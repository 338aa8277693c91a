/*
 * Controls one media renderer through an integer native handle held in mContext, wrapping the
 * tm_dmr_cp_j bindings for transport, volume, queue, metadata and slideshow settings. Most methods
 * take one of three shapes: a guarded call whose int result goes through check; a getter that
 * fills a tm_*_class_j holder and returns its Value; or an asynchronous call that hands a fresh
 * AsyncHandler to native code, releases it if the start fails and otherwise wraps it. Two
 * ObserverSets register native status and queue callbacks and turn numeric event types into
 * listener calls that receive mThis. doClose unregisters callbacks before deleting the native
 * context.
 */
package com.pv.twonky.mediacontrol;

import com.pv.nmc.tm_dmr_cp_j;
import com.pv.nmc.tm_dmr_cp_queueListenerInterface;
import com.pv.nmc.tm_dmr_cp_statusListenerInterface;
import com.pv.nmc.tm_nmc_async_resultListenerInterface;
import com.pv.nmc.tm_nmc_common_j;
import com.pv.nmc.tm_nmc_progressListenerInterface;
import com.pv.twonky.metadata.MediaItemMetadata;
import com.pv.twonky.metadata.RendererMetadata;
import com.pv.types.tm_boolean_class_j;
import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_string_class_j;
import com.pv.util.ObserverSet;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.EnumSet;
import java.util.Set;

class RendererContextImpl extends ContextBaseImpl implements RendererContext
{
    static final String TAG = "RendererContext";
	/**
	 * Passed as the source in every listener callback. It starts as this and can be replaced
	 * through setThis, so listeners then see a different RendererContext object.
	 */
	RendererContext mThis = this;
    
	/**
	 * Private, so code outside this class gets instances only from createRendererContext, after a
	 * native context has been obtained.
	 */
	private RendererContextImpl(int context)
    {
        super(context);
    }

    /**
     * Seeds the out-holder with -1. The holder's value is returned only if the native create call
     * passes check and overwrote it; otherwise -1 comes back, the failure marker
     * createRendererContext tests for.
     */
    private static int createContext()
    {
        tm_int32_class_j context = new tm_int32_class_j(-1);
        return check(tm_dmr_cp_j.tm_dmrcp_create_context_jni(context)) && context.Value != -1
                ? context.Value : -1;
    }
    
    /**
     * Returns null instead of an object when createContext reports -1, so callers must null-check
     * the result.
     */
    static RendererContextImpl createRendererContext()
    {
    	int context = createContext();
        return (context == -1) ? null : new RendererContextImpl(context);
    }

    /**
     * Delivers native renderer status events to RendererStatusListener objects. The native
     * callback is bound in the installListener override and cleared in uninstallListener, both
     * hooks of ObserverSet.
     */
    ObserverSet mRendererStatusListeners = new ObserverSet(RendererStatusListener.class)
            {
                @Override
    			protected void installListener()
                {
    				// Native callback that turns an event type plus an event-data string into
    				// listener calls.
    				tm_dmr_cp_statusListenerInterface d = new tm_dmr_cp_statusListenerInterface()
                        {
                            public void statusCallback(int eventSource,
                            							int eventType, 
                            							String eventData)
                            {
                            	// Calls go through the set's proxy object, cast to the listener
                            	// interface, rather than to individual listeners.
                            	RendererStatusListener listener = (RendererStatusListener) mRendererStatusListeners.proxy(); 
                            	// The three device-presence event types are tested first. Their
                            	// eventData is read as bookmark text, which toBookmarkOrNull may
                            	// turn into null.
                            	switch(eventType)
                            	{
                            	case 16385:
                            		listener.onRendererLost(mThis, Bookmark.toBookmarkOrNull(eventData));
                                    break;
                            	case 16386:
                                    listener.onRendererDetected(mThis, Bookmark.toBookmarkOrNull(eventData));
                                    break;
                            	case 16388:
                                    listener.onRendererOfflineLoaded(mThis, Bookmark.toBookmarkOrNull(eventData));
                                    break;
                            	default:	//if not online/offline event... then
                        			// Any other event type is classified by its eventData string.
                        			// For example, eventData "DmrChangedVolume" calls
                        			// onRendererVolumeChanged whatever the event type.
                        			// Unrecognised strings map to NO_CHANGE and so reach the
                        			// transport-state branch below.
                        			switch(RendererChange.getRendererChange(eventData))
                            		{
	                            		case AVAILABLE_ACTIONS_CHANGED:
	                                        listener.onRendererAvailableActionsChanged(mThis);
	                                        break;
	                            		case BRIGHTNESS_CHANGED:
	                                        listener.onRendererBrightnessChanged(mThis);
	                                        break;
	                            		case CONTRAST_CHANGED:
	                                        listener.onRendererContrastChanged(mThis);
	                                        break;
	                            		case DURATION_CHANGED:
	                                        listener.onRendererDurationChanged(mThis);
	                                        break;
	                            		case ERROR_STATUS_CHANGED:
	                                        listener.onRendererErrorStatusChanged(mThis);
	                                        break;    
	                            		case LOUDNESS_CHANGED:
	                                        listener.onRendererLoudnessChanged(mThis);
	                                        break;
	                            		case METADATA_CHANGED:
	                                        listener.onRendererMetadataChanged(mThis);
	                                        break;
	                            		case MUTE_CHANGED:
	                                        listener.onRendererMuteChanged(mThis);
	                                        break;
	                            		case VOLUME_CHANGED:
	                                        listener.onRendererVolumeChanged(mThis);
	                                        break;
	                            		case PARENTAL_RATING_CHANGED:
	                            			listener.onRendererParentalRatingChanged(mThis);
	                            			break;
	                            		// NO_CHANGE and STATUS_CHANGED share this branch. An event
	                            		// type from 0 to 6 selects one transport-state callback,
	                            		// then onRendererStatusChanged fires in every case, even
	                            		// for a type outside that range. For example, type 1 with
	                            		// "DmrChangedState" yields onRendererPlaying followed by
	                            		// onRendererStatusChanged.
	                            		case NO_CHANGE:
	                            		case STATUS_CHANGED:
	                            			switch(eventType)
	                            			{
	                            			case 0:
	                            				listener.onRendererStopped(mThis);
	                            				break; 
	                            			case 1:
	                            				listener.onRendererPlaying(mThis);
	                            				break;
	                            			case 2:
	                            				listener.onRendererTransitioning(mThis);
	                            				break;
	                            			case 3:
	                            				listener.onRendererPausedPlayback(mThis);
	                            				break;
	                            			case 4:
	                            				listener.onRendererPausedRecording(mThis);
	                            				break;
	                            			case 5:
	                            				listener.onRendererRecording(mThis);
	                            				break;
	                            			case 6:
	                            				listener.onRendererNoMediaPresent(mThis);
	                            				break;
	                            			default:
	                            				break;
	                            			}
	                            			listener.onRendererStatusChanged(mThis);
	                            			break;
	                            		default:
	                            			break;
                            		}
                            	}
                            }
                        };
                    // Binds the callback to mContext. uninstallListener clears it by registering
                    // null through the same call.
                    tm_dmr_cp_j.tm_dmrcp_register_callback_j(mContext, d);
                }
                
                @Override
    			protected void uninstallListener()
                {
                    tm_dmr_cp_j.tm_dmrcp_register_callback_j(mContext, null);
                }
            };
    
    /**
     * Same pattern for queue events: the native queue callback is bound in installListener and
     * cleared by passing null in uninstallListener.
     */
    ObserverSet mQueueStatusListeners = new ObserverSet(QueueStatusListener.class)
            {
                @Override
    			protected void installListener()
                {
                    tm_dmr_cp_queueListenerInterface d = new tm_dmr_cp_queueListenerInterface()
                        {
    						// Each queue event carries an old and a new index, and the event type
    						// picks both the callback and which indexes it receives. Shuffle and
    						// out-of-sync pass only newIndex, stop and clear pass none, and
    						// unknown types are dropped without a call.
    						public void queueCallback(int eventSource,
    											int eventType,
    											int oldIndex,
    											int newIndex) 
    						{
    							QueueStatusListener listener = (QueueStatusListener) mQueueStatusListeners.proxy(); 
    							switch(eventType)
    							{
    							case 0:
        							listener.onQueueStopped(mThis);
        							break;
        						case 1:
        							listener.onQueuePlaying(mThis, oldIndex, newIndex);
        							break;
        						case 1002:
        							listener.onQueueShuffled(mThis, newIndex);
        							break;
        						case 1001:
        							listener.onQueueCleared(mThis);
        							break;    
        						case 1003:
        							listener.onQueueItemRemoved(mThis, oldIndex, newIndex);
        							break;
        						case 1004:
        							listener.onQueueItemAdded(mThis, oldIndex, newIndex);
        							break;
        						case 1005:
        							listener.onQueueItemMoved(mThis, oldIndex, newIndex);
        							break;
        						case 1006:
        							listener.onQueueOutOfSync(mThis, newIndex);
        							break;
        						case 1007:
        							listener.onQueueThirdPartyStop(mThis, oldIndex, newIndex);
        							break;
        						default:
        							break;
    							}
    						}
                        };
                    tm_dmr_cp_j.tm_queue_register_callback_j(mContext, d);
                }
                
                @Override
    			protected void uninstallListener()
                {
                    tm_dmr_cp_j.tm_queue_register_callback_j(mContext, null);
                }
                
            };
    
    /**
     * Listeners are held by the ObserverSet; the native callback itself is bound through that
     * set's installListener hook.
     */
    public void addQueueStatusListener(QueueStatusListener listener)
    {
        mQueueStatusListeners.add(listener);
    }
    
    public void addRendererStatusListener(RendererStatusListener listener)
    {
        mRendererStatusListeners.add(listener);
    }
    
    /**
     * Returns false without a native call when checkValid fails. Otherwise the bookmark's string
     * form is queued and the native result goes through check.
     */
    public boolean addToQueue(Bookmark bookmark)
    {
    	return checkValid() && check(tm_dmr_cp_j.tm_queue_add_bookmark_jni(mContext, bookmark.toString()));
    }
    
    /**
     * Queues raw metadata text. The last native argument is null here, and the async variant
     * passes the same.
     */
    public boolean addToQueue(String metadata, String renderless)
    {
    	return checkValid() && check(tm_dmr_cp_j.tm_queue_add_metadata_jni(mContext, metadata, renderless, null));
    }

    /**
     * The handler is created before the native call so its id holder can be handed to native code,
     * and timeoutMs is narrowed to int by AsyncHandler.toInt. If check rejects the start result,
     * the handler is released at once and null is returned. Otherwise wrap turns it into the
     * AsyncOperation the caller holds.
     */
    public AsyncOperation addToQueueAsync(Bookmark bookmark, AsyncListener listener, long timeoutMs)
    {
        AsyncOperation operation = null;
        
        if(checkValid())
        {
        	AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);

        	boolean success =check(tm_dmr_cp_j.tm_queue_add_bookmark_async_jni(mContext,
		    													bookmark.toString(),
		    													handler,
		    													AsyncHandler.toInt(timeoutMs),
		    													handler.getIdHolder()));
        	// Release happens only on a failed start; on success the handler is wrapped instead,
        	// not released here.
        	if(!success)
        	{
        		handler.release();
        	}
        	operation = success ? handler.wrap() : null;
        }
    	return operation;
    }
    
    /**
     * Same start, release-or-wrap sequence as the bookmark overload, carrying metadata and
     * renderless strings instead.
     */
    public AsyncOperation addToQueueAsync(String metadata, String renderless, AsyncListener listener, long timeoutMs)
    {
    	AsyncOperation operation = null;
        
        if(checkValid())
        {
        	AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);

        	boolean success =check(tm_dmr_cp_j.tm_queue_add_metadata_async_jni(mContext,
		    													metadata, renderless, null,
		    													handler,
		    													AsyncHandler.toInt(timeoutMs),
		    													handler.getIdHolder()));
        	if(!success)
        	{
        		handler.release();
        	}
        	operation = success ? handler.wrap() : null;
        }
    	return operation;
    }

    /**
     * Delegates to the string overload, using the bookmark text as the media argument.
     */
    public boolean canPlay(Bookmark bookmark)
    {
        return checkValid() && canPlay(bookmark.toString());
    }

    /**
     * Only ContextBaseImpl server contexts are accepted: their native handle is sent as decimal
     * text, so handle 7 becomes "DMRCanPlay 7". Any other ServerContext, or an invalid context,
     * gives false.
     */
    public boolean canPlay(ServerContext serverContext)
    {
        return checkValid() && (serverContext instanceof ContextBaseImpl) ?
        										canPlay(Integer.toString(((ContextBaseImpl)serverContext).mContext)) : false;
    }

    /**
     * Asks through the DMRCanPlay ioctl; only the result code is used, and the returned text is
     * ignored. Code 714 leaves the answer false without passing through check, and every other
     * code is judged by check.
     */
    public boolean canPlay(String mediaUrl)
    {
        boolean rc = false;
        if(checkValid())
        {
            tm_string_class_j text = new tm_string_class_j(null);

            int clipError = tm_dmr_cp_j.tm_dmrcp_ioctl_jni(mContext, "DMRCanPlay " + mediaUrl, 0, text);

            if (714 != clipError)
            {
                rc = check(clipError);
            }
        }
        return rc;
    }

    /**
     * Reads the seek-capability bit mask and tests bit value 2. The flags start at 0, so if
     * nothing is written the answer is false. For flags 3, both canSeekBytes and canSeekMillis
     * return true.
     */
    public boolean canSeekBytes()
    {
        boolean canSeekBytes = false;
        if (checkValid())
        {
            tm_int32_class_j flags = new tm_int32_class_j(0);
            check(tm_dmr_cp_j.tm_dmrcp_get_seek_capabilities_jni(mContext, flags));

            if ((flags.Value & 2) != 0)
            {
                canSeekBytes = true;
            }
        }
        return canSeekBytes;
    }

    /**
     * Same mask as canSeekBytes, tested against bit value 1, so flags 2 gives false here and true
     * there.
     */
    public boolean canSeekMillis()
    {
        boolean canSeekMillis = false;
        if (checkValid())
        {
            tm_int32_class_j flags = new tm_int32_class_j(0);
            check(tm_dmr_cp_j.tm_dmrcp_get_seek_capabilities_jni(mContext, flags));

            if ((flags.Value & 1) != 0)
            {
                canSeekMillis = true;
            }
        }
        return canSeekMillis;
    }

    public boolean clearQueue()
    {
    	return checkValid() && check(tm_dmr_cp_j.tm_queue_clear_jni(mContext));
    }

    /**
     * Asynchronous counterpart of clearQueue, using the shared start, release-or-wrap sequence
     * with a NullHandler.
     */
    public AsyncOperation clearQueueAsync(AsyncListener listener, long timeoutMs)
    {
    	AsyncOperation operation = null;

        if(checkValid())
        {
        	AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);

        	boolean success =check(tm_dmr_cp_j.tm_queue_clear_async_jni(mContext,
		    													handler,
		    													AsyncHandler.toInt(timeoutMs),
		    													handler.getIdHolder()));
        	if(!success)
        	{
        		handler.release();
        	}
        	operation = success ? handler.wrap() : null;
        }
    	return operation;
    }

    /**
     * Unlike the other async calls, the native clone call receives no mContext. The range is named
     * only by the two bookmarks and indexes, though checkValid on this object still gates the
     * call. It uses an IdentityHandler.
     */
    public AsyncOperation cloneQueueAsync(Bookmark startBookmark, Bookmark endBookmark,
                                          int startIndex, int endIndex, AsyncListener listener, long timeoutMs)
    {
    	AsyncOperation operation = null;
        
        if(checkValid())
        {
        	AsyncHandler.IdentityHandler handler = new AsyncHandler.IdentityHandler(listener);

        	boolean success =check(tm_dmr_cp_j.tm_queue_clone_async_jni(startBookmark.toString(), endBookmark.toString(),
                                                                        startIndex, endIndex, handler,
		    													AsyncHandler.toInt(timeoutMs),
		    													handler.getIdHolder()));
        	if(!success)
        	{
        		handler.release();
        	}
        	operation = success ? handler.wrap() : null;
        }
    	return operation;
    }

    /**
     * Builds metadata asynchronously from the item fields with an IdentityHandler, releasing it if
     * the start fails check.
     */
    public AsyncOperation createMetadataAsync(String bookmarkText,
                                              String title,
                                              int mediaType,
                                              String resolution,
                                              String mimeType,
                                              String protocolInfo,
                                              String size,
                                              String duration,
                                              String bitsPerSec,
                                              String samplesPerSec,
                                              AsyncListener listener, long timeoutMs)
    {
    	AsyncOperation operation = null;
        
        if(checkValid())
        {
        	AsyncHandler.IdentityHandler handler = new AsyncHandler.IdentityHandler(listener);
        	boolean success = check(tm_dmr_cp_j.tm_dmrcp_create_metadata_async_jni(mContext,
                    bookmarkText,
                    title,
                    mediaType,
                    resolution,
                    mimeType,
                    protocolInfo,
                    size,
                    duration,
                    bitsPerSec,
                    samplesPerSec,
                    handler,
                    AsyncHandler.toInt(timeoutMs),
                    handler.getIdHolder()));

        	if(!success)
        	{
        		handler.release();
        	}
        	operation = success ? handler.wrap() : null;
        }
    	return operation;
    }

    /**
     * The native builder fills both a metadata string and a server URL. This method keeps only the
     * metadata, while createMetadataUrl makes the identical call and keeps the URL. The result is
     * null on an invalid context or a failed check.
     */
    public String createMetadataString(String bookmarkText,
            String title,
            int mediaType,
            String resolution,
            String mimeType,
            String protocolInfo,
            String size,
            String duration,
            String bitsPerSec,
            String samplesPerSec)
    {
    	String retVal = null;
    	if(checkValid())
    	{
    		tm_string_class_j metadata = new tm_string_class_j("");
    		tm_string_class_j serverUrl = new tm_string_class_j("");
    		boolean success = check (tm_dmr_cp_j.tm_dmrcp_create_metadata_jni(mContext, bookmarkText, title, mediaType, resolution,
                                                                              mimeType, protocolInfo, size, duration, bitsPerSec,
                                                                              samplesPerSec, metadata, serverUrl));
    		retVal = success ? metadata.Value : null;
    	}
    	return retVal;
    }

    /**
     * Same native call as createMetadataString; returns the serverUrl out value instead.
     */
    public String createMetadataUrl(String bookmarkText,
            String title,
            int mediaType,
            String resolution,
            String mimeType,
            String protocolInfo,
            String size,
            String duration,
            String bitsPerSec,
            String samplesPerSec)
    {
    	String retVal = null;
    	if(checkValid())
    	{
    		tm_string_class_j metadata = new tm_string_class_j("");
    		tm_string_class_j serverUrl = new tm_string_class_j("");
    		boolean success = check (tm_dmr_cp_j.tm_dmrcp_create_metadata_jni(mContext, bookmarkText, title, mediaType, resolution,
                                                                              mimeType, protocolInfo, size, duration, bitsPerSec,
                                                                              samplesPerSec, metadata, serverUrl));
    		retVal = success ? serverUrl.Value : null;
    	}
    	return retVal;
    }

    /**
     * Passes 0 in place of mContext as the context handle, yet still requires checkValid on this
     * object. Returns the metadata out value.
     */
    public String createRenderlessMetadataString(String bookmarkText,
                                                 String title,
                                                 int mediaType,
                                                 String resolution,
                                                 String mimeType,
                                                 String protocolInfo,
                                                 String size,
                                                 String duration,
                                                 String bitsPerSec,
                                                 String samplesPerSec)
    {
    	String retVal = null;
    	if(checkValid())
    	{
    		tm_string_class_j metadata = new tm_string_class_j("");
    		tm_string_class_j serverUrl = new tm_string_class_j("");
    		boolean success = check (tm_dmr_cp_j.tm_dmrcp_create_metadata_jni(0, bookmarkText, title, mediaType, resolution,
                                                                              mimeType, protocolInfo, size, duration, bitsPerSec,
                                                                              samplesPerSec, metadata, serverUrl));
    		retVal = success ? metadata.Value : null;
    	}
    	return retVal;    }

    /**
     * Renderless counterpart that returns the URL: context handle 0 and the serverUrl out value.
     */
    public String createRenderlessMetadataUrl(String bookmarkText,
                                              String title,
                                              int mediaType,
                                              String resolution,
                                              String mimeType,
                                              String protocolInfo,
                                              String size,
                                              String duration,
                                              String bitsPerSec,
                                              String samplesPerSec)
    {
    	String retVal = null;
    	if(checkValid())
    	{
    		tm_string_class_j metadata = new tm_string_class_j("");
    		tm_string_class_j serverUrl = new tm_string_class_j("");
    		boolean success = check (tm_dmr_cp_j.tm_dmrcp_create_metadata_jni(0, bookmarkText, title, mediaType, resolution,
                                                                              mimeType, protocolInfo, size, duration, bitsPerSec,
                                                                              samplesPerSec, metadata, serverUrl));
    		retVal = success ? serverUrl.Value : null;
    	}
    	return retVal;
    }

    /**
     * The listener sets are closed and the progress callback cleared with null before the native
     * context is deleted. Each of those calls uses mContext, so they must run while the handle
     * still exists.
     */
    @Override
    void doClose()
    {
        mRendererStatusListeners.close(true);
        mQueueStatusListeners.close(true);
        tm_dmr_cp_j.tm_dmrcp_register_progress_callback_j(mContext, null, 0);
        tm_dmr_cp_j.tm_dmrcp_delete_context_jni(mContext);
    }

    /**
     * Streams the resource at url into the caller's stream through a DownloadStreamWrapper. flags
     * is passed through unchanged and the last native argument is fixed at 0.
     */
    public boolean download(String url, int flags, OutputStream stream)
    {
        boolean retVal = false;
        if (checkValid())
        {
            ContextBaseImpl.DownloadStreamWrapper wrapper = new ContextBaseImpl.DownloadStreamWrapper(stream);
            retVal = check(tm_dmr_cp_j.tm_dmrcp_download_jni(mContext, wrapper, url, flags, 0));
        }
        return retVal;
    }

    /**
     * Writes the queue into the stream in the format given by format.getCode(). Returns false when
     * the context is invalid or the native export fails check.
     */
    public boolean exportQueue(PlaylistFormat format, OutputStream stream)
    {
        boolean retVal;
        if (!checkValid())
        {
            retVal = false;
        }
        else
        {
            ContextBaseImpl.DownloadStreamWrapper wrapper = new ContextBaseImpl.DownloadStreamWrapper(stream);
            retVal = check(tm_dmr_cp_j.tm_dmrcp_export_queue_j(mContext, format.getCode(), wrapper));
        }
        return retVal;
    }

    /**
     * A failed extraction and an empty extracted string both become null, so callers see null
     * rather than an empty string; a null from native code stays null.
     */
    public String extractMetadata(String key, int index)
    {
        String retVal = null;
        if (checkValid())
        {
            tm_string_class_j metadata = new tm_string_class_j(null);
            if (!check(tm_dmr_cp_j.tm_dmrcp_extract_metadata_jni(mContext, key, index, 0, metadata)) ||
               (metadata.Value != null && metadata.Value.length() == 0))
            {
                metadata.Value = null;
            }
            retVal = metadata.Value;
        }
        return retVal;
    }

    /**
     * Queue-item counterpart of extractMetadata, with the same rule that failure or an empty
     * string yields null.
     */
    public String extractQueueItemMetadata(String key, int index)
    {
    	String retVal = null;
        if(checkValid())
        {
	    	tm_string_class_j metaData = new  tm_string_class_j(null);
	    	if(!check(tm_dmr_cp_j.tm_queue_extract_metadata_jni(mContext, key, index, metaData))
	    		|| (null != metaData.Value && 0 == metaData.Value.length()))
			{
	    		metaData.Value = null;
			}
	    	retVal = metaData.Value;
        }
        return retVal;
    }

    /**
     * Unlike most methods here, no checkValid call precedes the native request.
     */
    public void fireKnownDevices()
    {
        tm_dmr_cp_j.tm_dmrcp_fire_known_devices_jni(mContext);
    }

    /**
     * Starts the follow-me operation for the bookmark with a NullHandler. Returns null when the
     * context is invalid or the start fails check.
     */
    public AsyncOperation followMeAsync(AsyncListener listener, long timeoutMs, Bookmark bookmark)
    {
    	AsyncOperation operation = null;
    	
        if(checkValid())
        {
        	AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);

        	boolean success = check(tm_dmr_cp_j.tm_dmrcp_follow_me_async_jni(mContext,
		    									bookmark.toString(),
		    									handler,
		    									AsyncHandler.toInt(timeoutMs),
		    									handler.getIdHolder()));
        	if(!success)
        	{
        		handler.release();
        	}
        	operation = success ? handler.wrap() : null;
        }
    	return operation;
    }

    /**
     * err starts at a nonzero preset, so an exception from the native ioctl leaves the result
     * null. Only a result code of 0 returns the text written for DMRActivate, and no checkValid
     * guard is applied.
     */
    public String getActivationUrl()
    {
        String url = null;
    	int err = 14;
    	tm_string_class_j out = new tm_string_class_j("");

        try
        {
            err = tm_dmr_cp_j.tm_dmrcp_ioctl_jni(mContext, "DMRActivate", 0, out);
        }
        catch (Exception ex)
        {
            //treat as error
        }
        url = err == 0 ? out.Value : url;
        return url;
    }

    /**
     * The check result does not decide the answer: whatever bookmark text the native call left,
     * starting from null, is converted by toBookmarkOrNull.
     */
    public Bookmark getBookmark()
    {
    	Bookmark retVal = null;
    	if(checkValid())
        {
			tm_string_class_j bookmarkText = new tm_string_class_j(null);
			check (tm_dmr_cp_j.tm_dmrcp_get_bookmark_jni(mContext, bookmarkText));
			retVal = Bookmark.toBookmarkOrNull(bookmarkText.Value);
        }
		return retVal;
    }

    /**
     * Returns the holder value, which is 0 unless native code wrote one, so a failed check looks
     * the same as a count of 0.
     */
    public int getCount()
    {
    	int retVal = 0;
		if(checkValid())
		{
			tm_int32_class_j count = new tm_int32_class_j(0);
			check(tm_dmr_cp_j.tm_dmrcp_get_count_jni(mContext, count));
			retVal = count.Value;
		}
		return retVal;
    }

    /**
     * Device information text from native code, with the second argument fixed at 0; null if the
     * context is invalid or nothing was written.
     */
    public String getDeviceInfo()
    {
    	String retVal = null;
        if(checkValid())
        {
    		tm_string_class_j xmlMetaData = new tm_string_class_j(null);
    		check(tm_dmr_cp_j.tm_dmrcp_get_device_info_jni(mContext, 0, xmlMetaData));
    		retVal = xmlMetaData.Value;
        }
        return retVal;
    }

    /**
     * The integer ioCtl answer is multiplied by 1000, the reverse of the setters that divide
     * milliseconds by 1000, so an answer of 5 returns 5000. It differs from getSlideshowDelay only
     * by the trailing global word in the command.
     */
    public long getGlobalSlideshowDelay()
    {
        return !checkValid() ? 0 : ioCtl("DMRGetSlideshowDelay global", 0) * 1000;
    }

    /**
     * Same scaling by 1000 as getGlobalSlideshowDelay, applied to the transition wait command.
     */
    public long getGlobalSlideshowTransitionWaitTime()
    {
        return !checkValid() ? 0 : ioCtl("DMRGetSlideshowTransWaitTime global", 0) * 1000;
    }

    /**
     * -1 is both the invalid-context answer and the holder's starting value, so an unwritten index
     * also reads as -1.
     */
    public int getIndex()
    {
        int retVal = -1;
        if (checkValid())
        {
        	tm_int32_class_j index = new tm_int32_class_j(-1);
        	check(tm_dmr_cp_j.tm_dmrcp_get_index_jni(mContext, index));
        	retVal = index.Value;
        }
        return retVal;
    }

    /**
     * Shares tm_queue_get_playindex_jni with getPlayIndex. That call fills the index and the
     * remaining count together, and this method keeps only the count.
     */
    public int getItemsRemaining()
    {
    	int retVal = 0;
        if (checkValid())
        {
            tm_int32_class_j index = new tm_int32_class_j(-1);
            tm_int32_class_j itemsRemaining = new tm_int32_class_j(0);
            check(tm_dmr_cp_j.tm_queue_get_playindex_jni(mContext, index, itemsRemaining));
            retVal = itemsRemaining.Value;
        }
        return retVal;
    }

    /**
     * The native range call fills min and max together; this method keeps max and getMinVolumeDb
     * keeps min. Both holders start at 0, which is also the invalid-context answer.
     */
    public int getMaxVolumeDb()
    {
        int retVal = 0;

        if (checkValid())
        {
            tm_int32_class_j min = new tm_int32_class_j(0);
            tm_int32_class_j max = new tm_int32_class_j(0);
            check(tm_dmr_cp_j.tm_dmrcp_get_volume_db_range_jni(mContext, min, max));
            retVal = max.Value;
        }

        return retVal;
    }

    /**
     * Current metadata string with the second argument fixed at 0; null when the context is
     * invalid or nothing was written.
     */
    public String getMetadata()
    {
    	String retVal = null;
    	if(checkValid())
    	{
    		tm_string_class_j metaData = new tm_string_class_j(null);
    		check (tm_dmr_cp_j.tm_dmrcp_get_metadata_jni(mContext, 0, metaData));
    		retVal = metaData.Value;
    	}
    	return retVal;
    }

    /**
     * Requests metadata for the index range asynchronously, passing the bundled flag through. It
     * uses an IdentityHandler with the same release-on-failure rule.
     */
    public AsyncOperation getMetadataAsync(int startIndex, int endIndex,
                boolean bundled, AsyncListener listener, long timeoutMs)
    {
		AsyncOperation operation = null;
		if (checkValid())
		{
			AsyncHandler.IdentityHandler handler = new AsyncHandler.IdentityHandler(
					listener);
			boolean success = check(tm_dmr_cp_j.tm_dmrcp_get_metadata_async_jni(
					mContext, startIndex, endIndex, bundled,
					handler,
					AsyncHandler.toInt(timeoutMs), handler.getIdHolder()));
			if (!success)
			{
				handler.release();
			}
			operation = success ? handler.wrap() : null;
		}
		return operation;
	}
    
    public int getMinVolumeDb()
    {
        int retVal = 0;

        if (checkValid())
        {
            tm_int32_class_j min = new tm_int32_class_j(0);
            tm_int32_class_j max = new tm_int32_class_j(0);

            check(tm_dmr_cp_j.tm_dmrcp_get_volume_db_range_jni(mContext, min, max));
            retVal = min.Value;
        }

        return retVal;
    }

    /**
     * 0 is returned both for an invalid context and when native code leaves the holder untouched.
     */
    public int getParentalRating()
    {
    	int retVal = 0;
    	if(checkValid())
        {
    		tm_int32_class_j rating = new tm_int32_class_j(0);
    		check(tm_dmr_cp_j.tm_dmrcp_get_parental_rating_jni(mContext, rating));
    		retVal = rating.Value;
        }
    	return retVal;
    }

    /**
     * Keeps the index from the shared play-index call and ignores the remaining count; -1 when the
     * context is invalid.
     */
    public int getPlayIndex()
    {
        int retVal = -1;
        if (checkValid())
        {
            tm_int32_class_j index = new tm_int32_class_j(-1);
            tm_int32_class_j itemsRemaining = new tm_int32_class_j(0);
            check(tm_dmr_cp_j.tm_queue_get_playindex_jni(mContext, index, itemsRemaining));
            retVal = index.Value;
        }
        return retVal;
    }

    /**
     * The native bit map is turned into an EnumSet of PlayMode by PlayMode.getModes. An invalid
     * context gives null, not an empty set.
     */
    public EnumSet getPlayModes()
    {
    	EnumSet retVal = null;
		if(checkValid())
		{
			tm_int32_class_j modeBitMap = new tm_int32_class_j(0);
			check(tm_dmr_cp_j.tm_dmrcp_get_playmode_jni(mContext, modeBitMap));
			retVal = PlayMode.getModes(modeBitMap.Value);
		}
		return retVal;
    }

    /**
     * Protocol-info text from native code, or null when the context is invalid or nothing was
     * written.
     */
    public String getProtocolInfo()
    {
        String retVal = null;
        if (checkValid())
        {
        	tm_string_class_j text = new tm_string_class_j(null);
        	check(tm_dmr_cp_j.tm_dmrcp_get_protocol_info_jni(mContext, text));
        	retVal = text.Value;
        }
        return retVal;
    }

    /**
     * Bookmark of the queue item, with the native index argument fixed at 0, converted by
     * toBookmarkOrNull.
     */
    public Bookmark getQueueItemBookmark()
    {
        Bookmark retVal = null;

        if(checkValid())
        {
            tm_string_class_j bookmarkText = new tm_string_class_j(null);

            check(tm_dmr_cp_j.tm_queue_get_bookmark_jni(mContext,0,bookmarkText));
            retVal = Bookmark.toBookmarkOrNull(bookmarkText.Value);
        }
        return retVal;
    }

    public int getQueueItemCount()
    {
        int retVal = 0;

        if (checkValid())
        {
        	tm_int32_class_j count = new tm_int32_class_j(0);
        	check(tm_dmr_cp_j.tm_queue_get_count_jni(mContext, count));
        	retVal = count.Value;
        }
        return retVal;
   }

    /**
     * Queue position from native code; -1 when the context is invalid or the holder is unwritten.
     */
    public int getQueueItemIndex()
    {
        int retVal = -1;
        if (checkValid())
        {
            tm_int32_class_j index = new tm_int32_class_j(-1);
            check(tm_dmr_cp_j.tm_queue_get_index_jni(mContext, index));
            retVal = index.Value;
        }
        return retVal;
    }

    /**
     * Queue-item metadata with the second argument fixed at 0; null on an invalid context.
     */
    public String getQueueItemMetadata()
    {
        String retVal = null;
    	if(checkValid())
    	{
    		tm_string_class_j metaData = new tm_string_class_j(null);
    		check (tm_dmr_cp_j.tm_queue_get_metadata_jni(mContext, 0, metaData));
    		retVal = metaData.Value;
    	}
    	return retVal;
    }

    /**
     * Queue counterpart of getMetadataAsync, with the same arguments and the same IdentityHandler
     * handling.
     */
    public AsyncOperation getQueueItemMetadataAsync(int startIndex, int endIndex,
                boolean bundled, AsyncListener listener, long timeoutMs)
    {
		AsyncOperation operation = null;
		if (checkValid())
		{
			AsyncHandler.IdentityHandler handler = new AsyncHandler.IdentityHandler(
					listener);
			boolean success = check(tm_dmr_cp_j.tm_queue_get_metadata_async_jni(
					mContext, startIndex, endIndex, bundled,
					handler,
					AsyncHandler.toInt(timeoutMs), handler.getIdHolder()));
			if (!success)
			{
				handler.release();
			}
			operation = success ? handler.wrap() : null;
		}
		return operation;
	}


    /**
     * Command without the global suffix, scaled by 1000 like the global form.
     */
    public long getSlideshowDelay()
    {
        return !checkValid() ? 0 : ioCtl("DMRGetSlideshowDelay", 0) * 1000;
    }

    /**
     * Transition wait for the command without the global suffix, scaled by 1000.
     */
    public long getSlideshowTransitionWaitTime()
    {
        return !checkValid() ? 0 : ioCtl("DMRGetSlideshowTransWaitTime", 0) * 1000;
    }

    /**
     * Only a passing check yields a RendererState, built from the error code converted by
     * RendererStatus.toRendererStatus plus the description and status texts. A failed call gives
     * null rather than a partly filled state.
     */
    public RendererState getState()
    {
    	RendererState retVal = null;
        if(checkValid())
        {
    		tm_int32_class_j errorCode = new tm_int32_class_j(-1);
    		tm_string_class_j errorDescription = new tm_string_class_j(null);
    		tm_string_class_j status = new tm_string_class_j(null);

    		boolean success = check(tm_dmr_cp_j.tm_dmrcp_get_state_jni(mContext, errorCode, 0, errorDescription, 0, status));
    		retVal = success ? new RendererState(RendererStatus.toRendererStatus(errorCode.Value), errorDescription.Value, status.Value) : null;
        }
        return retVal;
    }

    /**
     * Decibel volume from tm_dmrcp_get_volume_db_jni, returned whether or not check passes; 0 when
     * the context is invalid.
     */
    public int getVolumeDb()
    {
        int retVal = 0;
        if (checkValid())
        {
            tm_int32_class_j percent = new tm_int32_class_j(0);
            check(tm_dmr_cp_j.tm_dmrcp_get_volume_db_jni(mContext, percent));
            retVal = percent.Value;
        }
        return retVal;
    }

    /**
     * Volume percentage; 0 when the context is invalid or nothing was written.
     */
    public int getVolumePercent()
    {
        int retVal = 0;
        if (checkValid())
        {
        	tm_int32_class_j percent = new tm_int32_class_j(0);
        	check(tm_dmr_cp_j.tm_dmrcp_get_volume_percent_jni(mContext, percent));
        	retVal = percent.Value;
        }
        return retVal;
    }

    public boolean goBookmark(Bookmark bookmark)
    {
    	return checkValid() && check(tm_dmr_cp_j.tm_dmrcp_go_bookmark_jni(mContext, bookmark.toString()));
    }

    /**
     * Index counterpart of goBookmark; the index reaches native code without a range check here.
     */
    public boolean goIndex(int index)
    {
    	return checkValid() && check(tm_dmr_cp_j.tm_dmrcp_go_index_jni(mContext, index));
    }

    /**
     * The queue versions of goBookmark and goIndex use the tm_queue_ bindings instead of
     * tm_dmrcp_.
     */
    public boolean goQueueItemBookmark(Bookmark bookmark)
    {
    	return checkValid() && check(tm_dmr_cp_j.tm_queue_go_bookmark_jni(mContext, bookmark.toString()));
    }

    public boolean goQueueItemIndex(int index)
    {
    	return checkValid() && check(tm_dmr_cp_j.tm_queue_go_index_jni(mContext, index));
    }

    /**
     * Wraps the input in an UploadStreamWrapper and passes it, with the format code, to the native
     * queue import.
     */
    public boolean importQueue(PlaylistFormat format, InputStream stream)
    {
        return !checkValid() ? false : check(tm_dmr_cp_j.tm_dmrcp_import_queue_j(mContext, format.getCode(), new ContextBaseImpl.UploadStreamWrapper(stream)));
    }

    /**
     * Returns false both when the renderer reports not muted and when the context is invalid; the
     * check result is ignored.
     */
    public boolean isMuted()
    {
    	boolean retVal = false;
    	if(checkValid())
    	{
    		tm_boolean_class_j mute = new tm_boolean_class_j(false);
    		check( tm_dmr_cp_j.tm_dmrcp_get_mute_jni(mContext, mute));
    		retVal = mute.Value;
    	}
    	return retVal;
    }

    /**
     * Uses the shared tm_nmc_common_j online check. The answer is false whenever check rejects the
     * call; otherwise it is the reported flag.
     */
    public boolean isRendererOnline()
    {
        boolean retVal = false;
        if(checkValid())
        {
        	tm_boolean_class_j isOnline = new tm_boolean_class_j(false);
        	boolean success = check(tm_nmc_common_j.tm_nmc_check_is_online_jni(mContext, isOnline));
			retVal = success ? isOnline.Value : success;
        }
        return retVal;
    }

    /**
     * Seeds a RendererMetadata with getBookmark(), a separate native call, and lets
     * MetadataReceiver fill it during the load. Only on success does it call propertiesChanged and
     * return the object; otherwise it returns null.
     */
    public RendererMetadata loadDeviceMetadata()
    {
		RendererMetadata metadata = null;
		if (checkValid())
		{
			RendererMetadata rendererMetadata = new RendererMetadata(getBookmark());
			ContextBaseImpl.MetadataReceiver receiver = new ContextBaseImpl.MetadataReceiver(
					rendererMetadata);
			boolean success = check(tm_dmr_cp_j.tm_dmrcp_load_metadata_jni(
					mContext, receiver,
					2));
			if (success)
			{
				rendererMetadata.propertiesChanged();
				metadata = rendererMetadata;
			}
		}
		return metadata;
	}
		
    /**
     * Queue counterpart: the metadata is seeded with getQueueItemBookmark and filled by
     * tm_queue_load_metadata_jni.
     */
    public MediaItemMetadata loadQueueItemMetadata()
    {
		MediaItemMetadata metadata = null;
		if (checkValid())
		{
			MediaItemMetadata itemMetadata = new MediaItemMetadata(
					getQueueItemBookmark());
			ContextBaseImpl.MetadataReceiver receiver = new ContextBaseImpl.MetadataReceiver(
					itemMetadata);
			
			if (check(tm_dmr_cp_j.tm_queue_load_metadata_jni(mContext,
					receiver, 1)))
			{
				itemMetadata.propertiesChanged();
				metadata = itemMetadata;
			}
		}
		return metadata;
	}

    /**
     * Passes index to the native queue move call; false when the context is invalid or check
     * rejects the result.
     */
    public boolean moveItemToIndex(int index)
    {
    	return checkValid() && check(tm_dmr_cp_j.tm_queue_move_to_jni(mContext, index));
    }

    /**
     * Asynchronous form of moveItemToIndex, with a NullHandler released if the start fails.
     */
    public AsyncOperation moveItemToIndexAsync(int index, AsyncListener listener, long timeoutMs)
    {
        AsyncOperation operation = null;
        
        if(checkValid())
        {
        	AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);

        	boolean success =check(tm_dmr_cp_j.tm_queue_move_to_async_jni(mContext,
		    													index,
		    													handler,
		    													AsyncHandler.toInt(timeoutMs),
		    													handler.getIdHolder()));
        	if(!success)
        	{
        		handler.release();
        	}
        	operation = success ? handler.wrap() : null;
        }
    	return operation;
    }

    /**
     * pause and resume share tm_dmrcp_pause_jni; false here and true in resume select between
     * them.
     */
    public boolean pause()
    {
    	return checkValid() && check(tm_dmr_cp_j.tm_dmrcp_pause_jni(mContext, false));
    }

    public AsyncOperation pauseAsync(AsyncListener listener, long timeoutMs)
    {
        AsyncOperation operation = null;
    	
        if(checkValid())
        {
        	AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);

        	boolean success =check(tm_dmr_cp_j.tm_dmrcp_pause_async_jni(mContext,
		    													false,
		    													handler,
		    													AsyncHandler.toInt(timeoutMs),
		    													handler.getIdHolder()));
        	if(!success)
        	{
        		handler.release();
        	}
        	operation = success ? handler.wrap() : null;
        }
    	return operation;
    }

    /**
     * Both play overloads reduce modes to a flag word with PlayMode.getFlags, so a Set and a
     * varargs list of the same modes send identical flags.
     */
    public boolean play(Set modes)
    {
        return !checkValid() ? false : check(tm_dmr_cp_j.tm_dmrcp_play_jni(mContext, PlayMode.getFlags(modes)));
    }

    public boolean play(PlayMode ... modes)
    {
        return !checkValid() ? false : check(tm_dmr_cp_j.tm_dmrcp_play_jni(mContext, PlayMode.getFlags(modes)));
    }

    /**
     * Starts playback of the bookmark at posInMillis with the mode flags. This overload and the
     * Set overload differ only in how the modes arrive.
     */
    public AsyncOperation playBookmarkFromPositionAsync(Bookmark bookmark, long posInMillis,
                AsyncListener listener, long timeoutMs, PlayMode ... modes)
    {
        AsyncOperation operation = null;

        if(checkValid())
        {
        	AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);

        	boolean success =check(tm_dmr_cp_j.tm_dmrcp_play_bookmark_from_position_async_jni(mContext,
                    bookmark.toString(),
                    PlayMode.getFlags(modes),
                    posInMillis,
		    		handler,
		    		AsyncHandler.toInt(timeoutMs),
		    		handler.getIdHolder()));
        	if(!success)
        	{
        		handler.release();
        	}
        	operation = success ? handler.wrap() : null;
        }
    	return operation;
    }

    public AsyncOperation playBookmarkFromPositionAsync(Bookmark bookmark, long posInMillis, Set modes,
                AsyncListener listener, long timeoutMs)
    {
        AsyncOperation operation = null;

        if(checkValid())
        {
        	AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);

        	boolean success =check(tm_dmr_cp_j.tm_dmrcp_play_bookmark_from_position_async_jni(mContext,
		    													bookmark.toString(),
		    													PlayMode.getFlags(modes),
                                                                posInMillis,
		    													handler,
		    													AsyncHandler.toInt(timeoutMs),
		    													handler.getIdHolder()));
        	if(!success)
        	{
        		handler.release();
        	}
        	operation = success ? handler.wrap() : null;
        }
    	return operation;
    }

    /**
     * Native argument order is flags then position, the reverse of this method's parameters.
     */
    public boolean playFromPosition(long posInMillis, Set modes)
    {
    	return checkValid() && check(tm_dmr_cp_j.tm_dmrcp_play_from_position_jni(mContext, PlayMode.getFlags(modes), posInMillis));
    }

    public boolean playFromPosition(long posInMillis, PlayMode ... modes)
    {
    	return checkValid() && check(tm_dmr_cp_j.tm_dmrcp_play_from_position_jni(mContext, PlayMode.getFlags(modes), posInMillis));
    }

    /**
     * Asynchronous positional play. Varargs and Set overloads feed the same native call through
     * PlayMode.getFlags.
     */
    public AsyncOperation playFromPositionAsync(long posInMillis,  AsyncListener listener, long timeoutMs, PlayMode ... modes)
    {
        AsyncOperation operation = null;

        if(checkValid())
        {
        	AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);

        	boolean success =check(tm_dmr_cp_j.tm_dmrcp_play_from_position_async_jni(mContext,
    										PlayMode.getFlags(modes),
                                            posInMillis,
    										handler,
    										AsyncHandler.toInt(timeoutMs),
    										handler.getIdHolder()));
        	if(!success)
        	{
        		handler.release();
        	}
        	operation = success ? handler.wrap() : null;
        }
    	return operation;
    }

    public AsyncOperation playFromPositionAsync(long posInMillis, Set modes, AsyncListener listener, long timeoutMs)
    {
        AsyncOperation operation = null;
        
        if(checkValid())
        {
        	AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);

        	boolean success =check(tm_dmr_cp_j.tm_dmrcp_play_from_position_async_jni(mContext,
		    													PlayMode.getFlags(modes),
                                                                posInMillis,
		    													handler,
		    													AsyncHandler.toInt(timeoutMs),
		    													handler.getIdHolder()));
        	if(!success)
        	{
        		handler.release();
        	}
        	operation = success ? handler.wrap() : null;
        }
    	return operation;
    }

    /**
     * Queue counterpart of download, using tm_queue_download_jni with the same wrapper and fixed
     * trailing 0.
     */
    public boolean queueItemdownload(String url, int flags, OutputStream stream)
    {
        boolean retVal = false;
        if(checkValid())
        {
            ContextBaseImpl.DownloadStreamWrapper wrapper = new ContextBaseImpl.DownloadStreamWrapper(stream);
            retVal = check(tm_dmr_cp_j.tm_queue_download_jni(mContext, wrapper, url, flags, 0));
        }
        return retVal;
    }
    
    public void removeAllQueueStatusListeners()
    {
        mQueueStatusListeners.clear();
    }

    public void removeAllRendererStatusListeners()
    {
        mRendererStatusListeners.clear();
    }

    /**
     * Native delete tied to this context. The async form also has an overload that names the item
     * by bookmark.
     */
    public boolean removeFromQueue()
    {
        return !checkValid() ? false : check(tm_dmr_cp_j.tm_queue_delete_item_jni(mContext));
    }

    /**
     * Async removal through the context-based native delete.
     */
    public AsyncOperation removeFromQueueAsync(AsyncListener listener, long timeoutMs)
    {
        AsyncOperation operation = null;
        
        if(checkValid())
        {
        	AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);

        	boolean success =check(tm_dmr_cp_j.tm_queue_delete_by_context_async_jni(mContext,
		    													handler,
		    													AsyncHandler.toInt(timeoutMs),
		    													handler.getIdHolder()));
        	if(!success)
        	{
        		handler.release();
        	}
        	operation = success ? handler.wrap() : null;
        }
    	return operation;
    }

    /**
     * Async removal of the item named by the bookmark's text.
     */
    public AsyncOperation removeFromQueueAsync(Bookmark bookmark, AsyncListener listener, long timeoutMs)
    {
    	AsyncOperation operation = null;
        
        if(checkValid())
        {
        	AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);

        	boolean success =check(tm_dmr_cp_j.tm_queue_delete_by_bookmark_async_jni(mContext,
        													bookmark.toString(),
		    												handler,
		    												AsyncHandler.toInt(timeoutMs),
		    												handler.getIdHolder()));
		    	if(!success)
		    	{
		    		handler.release();
		    	}
		    	operation = success ? handler.wrap() : null;
		    }
    	return operation;
    }

    public void removeQueueStatusListener(QueueStatusListener listener)
    {
        mQueueStatusListeners.remove(listener);
    }
    
    public void removeRendererStatusListener(RendererStatusListener listener)
    {
        mRendererStatusListeners.remove(listener);
    }

    /**
     * Same native pause call as pause, with true instead of false.
     */
    public boolean resume()
    {
        return !checkValid() ? false : check(tm_dmr_cp_j.tm_dmrcp_pause_jni(mContext, true));
    }

    public AsyncOperation resumeAsync(AsyncListener listener, long timeoutMs)
    {
        AsyncOperation operation = null;
        
        if(checkValid())
        {
        	AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);

        	boolean success =check(tm_dmr_cp_j.tm_dmrcp_pause_async_jni(mContext,
		    													true,
		    													handler,
		    													AsyncHandler.toInt(timeoutMs),
		    													handler.getIdHolder()));
        	if(!success)
        	{
        		handler.release();
        	}
        	operation = success ? handler.wrap() : null;
        }
    	return operation;
    }

    /**
     * The byte offset goes straight to native code; canSeekBytes reads the matching capability
     * bit.
     */
    public boolean seekBytes(long bytes)
    {
    	return checkValid() && check(tm_dmr_cp_j.tm_dmrcp_seek_bytes_jni(mContext, bytes));
    }

    public AsyncOperation seekBytesAsync(long bytes, AsyncListener listener, long timeoutMs)
    {
        AsyncOperation operation = null;

        if(checkValid())
        {
        	AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);

        	boolean success =check(tm_dmr_cp_j.tm_dmrcp_seek_bytes_async_jni(mContext,
    												bytes,
    												handler,
    												AsyncHandler.toInt(timeoutMs),
    												handler.getIdHolder()));
        	if(!success)
        	{
        		handler.release();
        	}
        	operation = success ? handler.wrap() : null;
        }
    	return operation;
    }

    /**
     * Millisecond seek; canSeekMillis reads the matching capability bit.
     */
    public boolean seekMillis(long millis)
    {
    	return checkValid() && check(tm_dmr_cp_j.tm_dmrcp_seek_time_jni(mContext, millis));
    }

    public AsyncOperation seekMillisAsync(long millis, AsyncListener listener, long timeoutMs)
    {
        AsyncOperation operation = null;

        if(checkValid())
        {
        	AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);

        	boolean success =check(tm_dmr_cp_j.tm_dmrcp_seek_time_async_jni(mContext,
		    												millis,
		    												handler,
		    												AsyncHandler.toInt(timeoutMs),
		    												handler.getIdHolder()));
        	if(!success)
        	{
        		handler.release();
        	}
        	operation = success ? handler.wrap() : null;
        }
    	return operation;
    }

    /**
     * The percentage is passed to native code with no range check beforehand.
     */
    public boolean seekPercent(int percent)
    {
    	return checkValid() && check(tm_dmr_cp_j.tm_dmrcp_seek_percent_jni(mContext, percent));
    }

    public AsyncOperation seekPercentAsync(int percent, AsyncListener listener, long timeoutMs)
    {
        AsyncOperation operation = null;

        if(checkValid())
        {
        	AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);

        	boolean success =check(tm_dmr_cp_j.tm_dmrcp_seek_percent_async_jni(mContext,
		    												percent,
		    												handler,
		    												AsyncHandler.toInt(timeoutMs),
		    												handler.getIdHolder()));
        	if(!success)
        	{
        		handler.release();
        	}
        	operation = success ? handler.wrap() : null;
        }
    	return operation;
    }

    /**
     * Builds the command from the flag: true gives "DMRSetSlideshowTermination pause global" and
     * false gives "DMRSetSlideshowTermination stop global".
     */
    public boolean setGlobalPauseSlideshowWhenDone(boolean pause)
    {
        return !checkValid() ? false : ioCtl("DMRSetSlideshowTermination" + (pause ? " pause" : " stop") + " global");
    }

    public boolean setGlobalSlideshowDelay(long delayMillis)
    {
        int delay = 0;
        if (checkValid())
        {
            // Rounds positive milliseconds up to whole seconds: 1500 gives (1500 + 999) / 1000 =
            // 2, and 1000 gives 1. Zero or negative input sends 0.
            if (delayMillis > 0) delay = ((int) delayMillis + 999) / 1000;
            // The delay variable is reused to hold the ioCtl outcome as 1 or 0, which becomes the
            // returned boolean.
            delay = ioCtl("DMRSetSlideshowDelay " + delay + " global") ? 1 : 0;
        }

        return delay != 0;
    }

    /**
     * Same round-up to seconds and the same reuse of the variable as a success flag as
     * setGlobalSlideshowDelay, so 1 ms becomes 1 second.
     */
    public boolean setGlobalSlideshowTransitionWaitTime(long waitMillis)
    {
        int wait = 0;
        if (checkValid())
        {
            if (waitMillis > 0) wait = ((int) waitMillis + 999) / 1000;
            wait = ioCtl("DMRSetSlideshowTransWaitTime " + wait + " global") ? 1 :  0;
        }

        return wait != 0;
    }

    /**
     * Starts the native group-mute call with the muted flag and a NullHandler, releasing the
     * handler if the start fails check.
     */
    public AsyncOperation setGroupMutedAsync(boolean muted, Bookmark bookmark, int startIndex, int endIndex,
                AsyncListener listener, long timeoutMs)
    {
		AsyncOperation operation = null;
		if (checkValid())
		{
			AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(
					listener);
			boolean success = check(tm_dmr_cp_j.tm_dmrcp_set_group_mute_async_jni(
					mContext, muted,
					handler,
					AsyncHandler.toInt(timeoutMs), handler.getIdHolder()));
			if (!success)
			{
				handler.release();
			}
			operation = success ? handler.wrap() : null;
		}
		return operation;
	}

    /**
     * Starts the native group-volume call with the percent and a NullHandler, releasing the
     * handler on a failed start.
     */
    public AsyncOperation setGroupVolumePercentAsync(int percent, Bookmark bookmark, int startIndex, int endIndex,
                AsyncListener listener, long timeoutMs)
    {
		AsyncOperation operation = null;
		if (checkValid())
		{
			AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(
					listener);
			boolean success = check(tm_dmr_cp_j.tm_dmrcp_set_group_volume_async_jni(
					mContext, percent,
	    			handler,
	    			AsyncHandler.toInt(timeoutMs), handler.getIdHolder()));
			if (!success)
			{
				handler.release();
			}
			operation = success ? handler.wrap() : null;
		}
		return operation;
	}

    /**
     * Sets one named metadata value of the given type code from XML text; false on an invalid
     * context or a failed check.
     */
    public boolean setMetadata(String name, int typeCode, String xmlString)
    {
        return checkValid() && check(tm_dmr_cp_j.tm_dmrcp_set_metadata_jni(mContext, name, typeCode, xmlString));
    }

    /**
     * Asynchronous setMetadata; the value string takes the place of the XML text argument.
     */
    public AsyncOperation setMetadataAsync(String name, int typeCode, String value,
                AsyncListener listener, long timeoutMs)
    {
        AsyncOperation operation = null;

        if (checkValid())
        {
        	AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);

        	boolean success = check(tm_dmr_cp_j.tm_dmrcp_set_metadata_async_jni(mContext,
                    								 name,
                    								 typeCode,
                    								 value,
        											 handler,
                                                     AsyncHandler.toInt(timeoutMs),
        											 handler.getIdHolder()));

            if (!success)
            {
                handler.release();
            }
            operation = success ? handler.wrap() : null;
        }
        return operation;
    }

    /**
     * Synchronous mute or unmute, judged by check.
     */
    public boolean setMuted(boolean muted)
    {
        return checkValid() && check(tm_dmr_cp_j.tm_dmrcp_set_mute_jni(mContext, muted));
    }

    public AsyncOperation setMutedAsync(boolean muted, AsyncListener listener, long timeoutMs)
    {
        AsyncOperation operation = null;
        
        if(checkValid())
        {
        	AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);

        	boolean success =check(tm_dmr_cp_j.tm_dmrcp_set_mute_async_jni(mContext,
		    													muted,
		    													handler,
		    													AsyncHandler.toInt(timeoutMs),
		    													handler.getIdHolder()));
        	if(!success)
        	{
        		handler.release();
        	}
        	operation = success ? handler.wrap() : null;
        }
    	return operation;
    }

    /**
     * Command without the global suffix: "DMRSetSlideshowTermination pause" or
     * "DMRSetSlideshowTermination stop".
     */
    public boolean setPauseSlideshowWhenDone(boolean pause)
    {
        return !checkValid() ? false : ioCtl("DMRSetSlideshowTermination" + (pause ? " pause" : " stop"));
    }

    /**
     * Both overloads reduce modes with PlayMode.getFlags before the native set call.
     */
    public boolean setPlayModes(Set modes)
    {
    	return checkValid() && check(tm_dmr_cp_j.tm_dmrcp_set_playmode_jni(mContext, PlayMode.getFlags(modes)));
    }

    public boolean setPlayModes(PlayMode ... modes)
    {
        return !checkValid() ? false : check(tm_dmr_cp_j.tm_dmrcp_set_playmode_jni(mContext, PlayMode.getFlags(modes)));
    }

    /**
     * Asynchronous setPlayModes for varargs modes; the Set overload below is identical apart from
     * how the modes arrive.
     */
    public AsyncOperation setPlayModesAsync(AsyncListener listener, long timeoutMs, PlayMode ... modes)
    {
        AsyncOperation operation = null;

        if(checkValid())
        {
        	AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);

        	boolean success =check(tm_dmr_cp_j.tm_dmrcp_set_playmode_async_jni(mContext,
		    													PlayMode.getFlags(modes),
		    													handler,
		    													AsyncHandler.toInt(timeoutMs),
		    													handler.getIdHolder()));
        	if(!success)
        	{
        		handler.release();
        	}
        	operation = success ? handler.wrap() : null;
        }
    	return operation;
    }

    public AsyncOperation setPlayModesAsync(Set modes, AsyncListener listener, long timeoutMs)
    {
        AsyncOperation operation = null;
        
        if(checkValid())
        {
        	AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);

        	boolean success =check(tm_dmr_cp_j.tm_dmrcp_set_playmode_async_jni(mContext,
		    													PlayMode.getFlags(modes),
		    													handler,
		    													AsyncHandler.toInt(timeoutMs),
		    													handler.getIdHolder()));
        	if(!success)
        	{
        		handler.release();
        	}
        	operation = success ? handler.wrap() : null;
        }
    	return operation;
    }

    /**
     * Queue counterpart of setMetadata, using tm_queue_set_metadata_jni.
     */
    public boolean setQueueItemMetadata(String name, int typeCode, String xmlString)
    {
        return checkValid() && check(tm_dmr_cp_j.tm_queue_set_metadata_jni(mContext, name, typeCode, xmlString));
    }

    /**
     * Asynchronous queue metadata set with a NullHandler, released if the start fails.
     */
    public AsyncOperation setQueueItemMetadataAsync(String name, int typeCode, String value,
                AsyncListener listener, long timeoutMs)
    {
        AsyncOperation operation = null;
        
        if(checkValid())
        {
        	AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);

        	boolean success =check(tm_dmr_cp_j.tm_queue_set_metadata_async_jni(mContext,
    													 name,
    													 typeCode,
    													 value,
                                                         handler,
		    											 AsyncHandler.toInt(timeoutMs),
		    											 handler.getIdHolder()));
        	if(!success)
        	{
        		handler.release();
        	}
        	operation = success ? handler.wrap() : null;
        }
    	return operation;
    }

    /**
     * Command without the global suffix, with the same round-up: 2500 ms gives (2500 + 999) / 1000
     * = 3 seconds. The variable then holds 1 or 0 for success.
     */
    public boolean setSlideshowDelay(long delayMillis)
    {
        int delay = 0;
        if (checkValid())
        {
            if (delayMillis > 0) delay = ((int) delayMillis + 999) / 1000;
            delay = ioCtl("DMRSetSlideshowDelay " + delay) ? 1 : 0;
        }

        return delay != 0;
    }

    /**
     * Command without the global suffix, with the same round-up and success-flag reuse as
     * setSlideshowDelay.
     */
    public boolean setSlideshowTransitionWaitTime(long waitMillis)
    {
        int wait = 0;
        if (checkValid())
        {
            if (waitMillis > 0) wait = ((int) waitMillis + 999) / 1000;
            wait = ioCtl("DMRSetSlideshowTransWaitTime " + wait) ? 1 :  0;
        }

        return wait != 0;
    }
    
    /**
     * Rejects null with NullPointerException, so the callbacks that pass mThis as the source never
     * pass null.
     */
    void setThis(RendererContext c)
    {
        if(c == null)
        {
            throw new NullPointerException();
        }
        mThis = c;
    }

    /**
     * Synchronous decibel volume set, judged by check.
     */
    public boolean setVolumeDb(int level)
    {
        return checkValid() && check(tm_dmr_cp_j.tm_dmrcp_set_volume_db_jni(mContext, level));
    }

    /**
     * Asynchronous decibel volume set with a NullHandler.
     */
    public AsyncOperation setVolumeDbAsync(int level, AsyncListener listener, long timeoutMs)
    {
        AsyncOperation operation = null;
        
        if(checkValid())
        {
        	AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);

        	boolean success = check(tm_dmr_cp_j.tm_dmrcp_set_volume_db_async_jni(mContext,
		    													level,
		    													handler,
		    													AsyncHandler.toInt(timeoutMs),
		    													handler.getIdHolder()));
        	if(!success)
        	{
        		handler.release();
        	}
        	operation = success ? handler.wrap() : null;
        }
    	return operation;
    }

    public boolean setVolumePercent(int percent)
    {
    	return checkValid() && check(tm_dmr_cp_j.tm_dmrcp_set_volume_percent_jni(mContext, percent));
    }

    /**
     * Asynchronous percentage volume set with a NullHandler.
     */
    public AsyncOperation setVolumePercentAsync(int percent, AsyncListener listener, long timeoutMs)
    {
        AsyncOperation operation = null;
        
        if(checkValid())
        {
        	AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);

        	boolean success = check(tm_dmr_cp_j.tm_dmrcp_set_volume_percent_async_jni(mContext,
		    													percent,
		    													handler,
		    													AsyncHandler.toInt(timeoutMs),
		    													handler.getIdHolder()));
        	if(!success)
        	{
        		handler.release();
        	}
        	operation = success ? handler.wrap() : null;
        }
    	return operation;
    }

    /**
     * The skip direction is encoded in the integer argument: 1048576 here and 2097152 in
     * skipPrevious. newIndex starts at -1, and its final value is returned whether or not check
     * passes.
     */
    public int skipNext()
    {
        int retVal = -1;
        if(checkValid())
        {
        	tm_int32_class_j newIndex = new tm_int32_class_j(-1);
        	tm_int32_class_j playindex = new tm_int32_class_j(0);
        	check(tm_dmr_cp_j.tm_queue_skip_jni(mContext, 1048576, newIndex, playindex));
        	retVal = newIndex.Value;
        }
        return retVal;
    }

    /**
     * Async skip using the same direction value as skipNext, with an IdentityHandler.
     */
    public AsyncOperation skipNextAsync(AsyncListener listener, long timeoutMs)
    {
        AsyncOperation operation = null;
        
        if(checkValid())
        {
        	AsyncHandler.IdentityHandler handler = new AsyncHandler.IdentityHandler(listener);

        	boolean success =check(tm_dmr_cp_j.tm_queue_skip_async_jni(mContext,
		    										1048576,
		    										handler,
		    										AsyncHandler.toInt(timeoutMs),
		    										handler.getIdHolder()));
        	if(!success)
        	{
        		handler.release();
        	}
        	operation = success ? handler.wrap() : null;
        }
    	return operation;
    }

    /**
     * Same as skipNext but with 2097152; returns -1 when the context is invalid or the index is
     * unwritten.
     */
    public int skipPrevious()
    {
        int retVal = -1;
        
        if(checkValid())
        {
        	tm_int32_class_j newIndex = new tm_int32_class_j(-1);
        	tm_int32_class_j playindex = new tm_int32_class_j(0);

        	check(tm_dmr_cp_j.tm_queue_skip_jni(mContext, 2097152, newIndex, playindex));
        	retVal = newIndex.Value;
        }
        return retVal;
    }

    /**
     * Async skip using skipPrevious's direction value, with an IdentityHandler.
     */
    public AsyncOperation skipPreviousAsync(AsyncListener listener, long timeoutMs)
    {
        AsyncOperation operation =null;
        
        if(checkValid())
        {
        	AsyncHandler.IdentityHandler handler = new AsyncHandler.IdentityHandler(listener);

        	boolean success =check(tm_dmr_cp_j.tm_queue_skip_async_jni(mContext,
		    										2097152,
		    										handler,
		    										AsyncHandler.toInt(timeoutMs),
		    										handler.getIdHolder()));
        	if(!success)
        	{
        		handler.release();
        	}
        	operation = success ? handler.wrap() : null;
        }
    	return operation;
    }

    public boolean stop()
    {
        boolean stopOK = false;
        if (checkValid())
        {
            // stopOK is set to true as soon as the context is valid, so the two tolerated result
            // codes below return true without going through check.
            stopOK = true;
            int error = tm_dmr_cp_j.tm_dmrcp_stop_jni(mContext);

            //if it is renderer issue, treat as ok.
            if (error != MediaControlResult.TRANSITION_NOT_AVAILABLE.getResultCode() &&
                error != MediaControlResult.ACTION_FAILED_RESPONSE.getResultCode())
            {
                // Every other result code is judged by check.
                stopOK = check(error);
            }
        }

        return stopOK;
    }

    /**
     * Unlike stop, the async start result goes straight through check with no tolerated codes.
     */
    public AsyncOperation stopAsync(AsyncListener listener, long timeoutMs)
    {
        AsyncOperation operation = null;

        if(checkValid())
        {
        	AsyncHandler.NullHandler handler = new AsyncHandler.NullHandler(listener);

        	boolean success =check(tm_dmr_cp_j.tm_dmrcp_stop_async_jni(mContext,
		    												handler,
		    												AsyncHandler.toInt(timeoutMs),
		    												handler.getIdHolder()));
        	if(!success)
        	{
        		handler.release();
        	}
        	operation = success ? handler.wrap() : null;
        }
    	return operation;
    }

    /**
     * Wake request through tm_nmc_common_j rather than the renderer bindings; false on an invalid
     * context.
     */
    public boolean wakeUpRenderer()
    {
    	return checkValid() && check(tm_nmc_common_j.tm_nmc_wakeup_device_jni(mContext));
    }
    
    /**
     * Supplies the renderer binding for the base class's ioctl path, with the third native
     * argument fixed at 0.
     */
    @Override
    int doIoCtl(String command, tm_string_class_j outText)
    {
		return tm_dmr_cp_j.tm_dmrcp_ioctl_jni(mContext, command, 0, outText);
	}

    /**
     * Asynchronous ioctl binding; the listener, timeout and id holder come from the base class
     * caller unchanged.
     */
    @Override
	int doIoCtlAsync(String command, tm_nmc_async_resultListenerInterface d,
                     int timeoutMs, tm_int32_class_j id)
    {
		return tm_dmr_cp_j.tm_dmrcp_ioctl_async_jni(mContext, command, d, timeoutMs, id);
	}

    /**
     * Registers the progress listener on this handle with the given period; doClose clears it by
     * passing null with period 0.
     */
    @Override
	int doSetProgressListener(tm_nmc_progressListenerInterface d, int period)
    {
		return tm_dmr_cp_j.tm_dmrcp_register_progress_callback_j(mContext, d, period);
	}
}
