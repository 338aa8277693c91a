/*
 * Presents a set of child LocalRenderers as one renderer. setCurrentMediaItem picks the first
 * child that can play an item, makes it current, and records it as the holder of each Resource it
 * reports, evicting any child that held those resources before. A listener on every child feeds
 * its state changes into updateState, which merges the state of the selected, audio and screen
 * children into this renderer's own mutable state. Play, pause and stop go to the current child,
 * seeks go to active children that offer the action, and volume, mute and properties go to all
 * matching children. Adding or removing children through the observable set prunes the active
 * maps, rebuilds the protocol set and re-sends the next item.
 */
package com.pv.twonky.localrenderer;

import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.twonky.mediacontrol.RendererErrorStatus;
import com.pv.twonky.mediacontrol.RendererStatus;
import com.pv.twonky.metadata.MediaResource;
import com.pv.util.Log;
import com.pv.util.ObjectUtils;
import com.pv.util.ObservableSet;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * This LocalRenderer can forward media control commands
 * to the corresponding {@link LocalRenderer}s of its set of renderers.
 */
public class CompositeLocalRenderer extends LocalRenderer {
	
	/**
	 * Set once by onDestroyed. While it is true, stateChanged no longer notifies and a second
	 * onDestroyed call does nothing.
	 */
	private boolean mDestroyed;
	
	/**
	 * Cache for getProtocolsString. onRendererSetChanged resets it to null whenever the child set
	 * changes, so the string is rebuilt from the new protocol set.
	 */
	private String mProtocolsString;

	/**
	 * The LocalRenderers from which this instance must choose
	 * a preferred renderer for a {@link MediaResource}.
	 */
	private ObservableSet mRenderers;
	
	/**
	 * The LocalRenderers that were chosen for each Resource.
	 */
	private Map mActiveRenderers;

	/**
	 * A read-only view of {@link #mActiveRenderers}.
	 */
	private Map mActiveRenderersRO;
	
    /**
     * A Set of all renderers that are active for at least one resource.
     */
    Set mActiveRendererSet;
    
    /**
     * The child that last accepted a current item in setCurrentMediaItem. play, setPaused and stop
     * go only to it, and ioctl asks it first. It may be null, and onRendererSetChanged replaces it
     * when it leaves mRenderers.
     */
    private LocalRenderer mCurRenderer;
    
    private static final String TAG = "CompositeLocalRenderer";
    
	@SuppressWarnings("rawtypes")
	public CompositeLocalRenderer(LocalRenderer... renderers) {
		
		// The backing LinkedHashSet keeps children in insertion order, which decides which child
		// getRendererForItem and setNextMediaItem try first.
		mRenderers = new ObservableSet(new LinkedHashSet());
		// EnumMap keyed by Resource: one child per resource, while one child may hold several
		// resources, e.g. AUDIO and SCREEN both mapping to the same video renderer.
		mActiveRenderers = new EnumMap(Resource.class);
		// getActiveRenderers hands out this view, so callers see live updates but cannot change
		// the map.
		mActiveRenderersRO = Collections.unmodifiableMap(mActiveRenderers);
		// Holds the distinct values of mActiveRenderers; removeFromActive and setCurrentMediaItem
		// update both together. Because it is a HashSet, its iteration order is unspecified, so
		// which active child answers first in position queries and fallbacks is not fixed.
		mActiveRendererSet = new HashSet();
		
		// The listener must exist before the observer below is registered and before any child is
		// added, because onAdded attaches it to each child. Only onStateChanged has a body; the
		// other callbacks ignore their events.
		mRendererListener = new LocalRendererListener() {
			
			@Override
			public void onAvailableActionsChanged(LocalRenderer renderer,
					Set before, Set after) {
			}

			@Override
			public void onBrightnessChanged(LocalRenderer renderer,
					int before, int after) {
			}

			@Override
			public void onBufferingChanged(LocalRenderer renderer,
					int before, int after) {
			}

			@Override
			public void onContentLengthChanged(LocalRenderer renderer,
					long before, long after) {
			}

			@Override
			public void onContrastChanged(LocalRenderer renderer,
					int before, int after) {
			}

			@Override
			public void onCurrentItemChanged(LocalRenderer renderer,
					MediaResource before, MediaResource after) {
			}

			@Override
			public void onDurationChanged(LocalRenderer renderer,
					long before, long after) {
			}

			@Override
			public void onErrorStateChanged(LocalRenderer renderer,
					RendererErrorStatus error) {
			}

			@Override
			public void onLoudnessChanged(LocalRenderer renderer,
					boolean before, boolean after) {
			}

			@Override
			public void onMuteChanged(LocalRenderer renderer,
					boolean before, boolean after) {
			}

			@Override
			public void onNextItemChanged(LocalRenderer renderer,
					MediaResource before, MediaResource after) {
			}

			/*
			 * React on important changes
			 */
			@Override
			public void onStateChanged(LocalRenderer renderer,
					LocalRendererState before, LocalRendererState after) {
				// A change on an active child, or a changed next item (compared by reference),
				// triggers a full recompute. A change on an inactive child only has its differing
				// fields copied through updateState(before, after).
				boolean isActive = mActiveRendererSet.contains(renderer);
				if (isActive ||
					before.getNextItem() != after.getNextItem()) {
                	updateState();
                } else if (!before.equals(after)) {
                	updateState(before, after);
                }
			}

			@Override
			public void onVolumeChanged(LocalRenderer renderer,
					int before, int after) {
			}

			@Override
			public void onStatusChanged(LocalRenderer renderer,
					RendererStatus before, RendererStatus after) {
			}

			@Override
			public void onParentalRatingChanged(LocalRenderer renderer,
					int before, int after) {
			}
		};
		
		// Every add or remove on the child set attaches or detaches the shared listener, then
		// recomputes the active entries, the protocols and the current child.
		mRenderers.observers().add(new ObservableSet.Listener<LocalRenderer>() {

			@Override
			public void onAdded(ObservableSet set, LocalRenderer added) {
				added.addRendererListener(mRendererListener);
				onRendererSetChanged();
			}

			@Override
			public void onRemoved(ObservableSet set, LocalRenderer removed) {
				removed.removeRendererListener(mRendererListener);
				onRendererSetChanged();
			}
		});
		
		// A null array and null entries are skipped. Each add fires onAdded above, so the listener
		// is attached and onRendererSetChanged runs once per child.
		if (renderers != null) {
			for (LocalRenderer r : renderers) {
				if (r != null) {
					mRenderers.add(r);
				}
			}
		}

	}
	
	/**
	 * Determines whether url belongs to one of the local network interfaces.
	 *
	 * @param url
	 *            URL which should be checked.
	 * @return true if url contains an IPv4 address of a local interface.
	 */
	private boolean isLocalHostedUrl(String url) {
		try {
			Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
			while (ifaces.hasMoreElements()) {
				NetworkInterface iface = ifaces.nextElement();
				Enumeration<InetAddress> addrs = iface.getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					if (addr instanceof Inet4Address) {
						if (url.contains(addr.getHostAddress()))
							return true;
					}
				}
			}
		} catch (SocketException ex) {
			// If the interfaces cannot be listed, the trace is printed and the method falls
			// through to false, so the resource is not swapped.
			ex.printStackTrace();
		}
		return false;
	}

    @SuppressWarnings("unchecked")
	final void onRendererSetChanged() {
    	// Drops active entries for children no longer in the set. The map values are pruned only
    	// when something was actually removed, which keeps both collections in step.
    	boolean removed = mActiveRendererSet.retainAll(mRenderers);
    	if (removed) {
    		mActiveRenderers.values().retainAll(mRenderers);
    	}
    	// Rebuilds the inherited protocol set in place as the union of all children's protocols;
    	// with no children it ends up empty.
    	Set protocols = protocols();
    	protocols.clear();
    	for (LocalRenderer renderer : (Iterable<LocalRenderer>) mRenderers) {
    		Set agg = renderer.protocols();
    		protocols.addAll(agg);
    	}
    	// Invalidates the cached string so getProtocolsString derives it from the rebuilt set.
    	mProtocolsString = null;
    	// If the current child was removed, any remaining active child takes its place, or null
    	// when none is active.
    	boolean curGone = !mRenderers.contains(mCurRenderer);
    	if (curGone) {
    		Iterator<LocalRenderer> i = mActiveRendererSet.iterator();
    		mCurRenderer = i.hasNext() ? i.next() : null;
    	}
    	// Re-sends the composite's next item, so the first child able to play it holds it and
    	// every other child, including newly added ones, is cleared.
    	setNextMediaItem(getState().getNextItem());
    	if (removed) {
    		updateState();
    	}
    }

    /**
     * @return Whether this composite renderer had the given renderer set for
     *   any resource.
     */
    private boolean removeFromActive(LocalRenderer renderer) {
    	// Each call to Collection.remove on the map's values removes one matching entry, so the
    	// loop repeats until no resource maps to the renderer. E.g. a child holding AUDIO and
    	// SCREEN needs two successful removes and a third that returns false.
    	boolean result = mActiveRendererSet.remove(renderer);
    	if (result) {
    		Collection values = mActiveRenderers.values();
    		boolean done = false;
    		while (!done) {
    			done = !values.remove(renderer);
    		}
    	}
    	return result;
    }
    
	/**
	 * Combine state info of other renderers into a state object.
	 */
	@SuppressWarnings("unchecked")
	final void updateState() {
		// The base state comes from the selected child, chosen in this order: mCurRenderer, the
		// active audio child, the active screen child, the first child when none is active, or
		// else any active child. With no children, NullState is used.
		final LocalRenderer.MutableState curState = mutableState();

        LocalRenderer resAudio = (LocalRenderer)mActiveRenderers.get(Resource.AUDIO);
        LocalRenderer resScreen = (LocalRenderer)mActiveRenderers.get(Resource.SCREEN);
        LocalRenderer selected;
        boolean changed = false;
        if (mCurRenderer != null) {
        	selected = mCurRenderer;
        } else {
        	if (resAudio != null) {
        		selected = resAudio;
        	} else if (resScreen != null) {
        		selected = resScreen;
        	} else if (mRenderers.isEmpty()) {
        		selected = null;
        	} else if (mActiveRenderers.isEmpty()) {
        		selected = (LocalRenderer)mRenderers.iterator().next();
        	} else {
        		selected = (LocalRenderer)mActiveRendererSet.iterator().next();
        	}
        }
        // When no child is active for AUDIO, the loop keeps overwriting resAudio, so the last
        // audio-capable child in set order supplies volume, mute and loudness.
        if (resAudio == null) {
            for (LocalRenderer r : (Iterable<LocalRenderer>) mRenderers) {
                if (r.resources().contains(Resource.AUDIO)) {
                    resAudio = r;
                }
            }
        }
        // Same fallback for SCREEN: the last screen-capable child supplies contrast and
        // brightness.
        if (resScreen == null) {
            for (LocalRenderer r : (Iterable<LocalRenderer>) mRenderers) {
                if (r.resources().contains(Resource.SCREEN)) {
                    resScreen = r;
                }
            }
        }
        final LocalRendererState selectedState = (selected == null) ?
            null : selected.getState();
        // NullState stands in for a missing selection so the reads below never dereference null.
        final LocalRendererState baseState = selectedState == null ?
            LocalRendererState.NullState : selectedState;
        final int baseBufferPercent = baseState.getBufferPercent();
        final LocalRendererState audioState = (resAudio == null) ?
            baseState : resAudio.getState();
        final LocalRendererState screenState = (resScreen == null) ?
            baseState : resScreen.getState();
        // Duration, content length and parental rating start from the base state. A zero value is
        // filled in from the audio child, then from the screen child. E.g. a base duration of 0
        // and an audio duration of 5000 gives 5000, and the screen child is not consulted.
        long duration = baseState.getDuration();
        long contentLength = baseState.getContentLength();
        int parentalRating = baseState.getParentalRating();

        if (resAudio != null) {
            final int baseVolume = audioState.getVolume();
            if (curState.getVolume() != baseVolume) {
            	curState.setVolume(baseVolume);
                changed = true;
            }
            final boolean baseMuted = audioState.isMuted();
            if (curState.isMuted() != baseMuted) {
            	curState.setMuted(baseMuted);
                changed = true;
            }
            final boolean baseLoud = audioState.isLoud();
            if (curState.isLoud() != baseLoud) {
            	curState.setLoudness(baseLoud);
                changed = true;
            }

            // The identity check skips the fallback when the audio state is the base state itself,
            // where it would only copy the same zero.
            if (duration == 0 && baseState != audioState) {
                duration = audioState.getDuration();
            }
            if (contentLength == 0 && baseState != audioState) {
                contentLength = audioState.getContentLength();
            }
            if (parentalRating == 0 && baseState != audioState) {
                parentalRating = audioState.getParentalRating();
            }
        }
        if (resScreen != null) {
            int baseContrast = screenState.getContrast();
            if (curState.getContrast() != baseContrast) {
            	curState.setContrast(baseContrast);
                changed = true;
            }
            int baseBrightness = screenState.getBrightness();
            if (curState.getBrightness() != baseBrightness) {
            	curState.setBrightness(baseBrightness);
                changed = true;
            }
            if (duration == 0 && baseState != screenState) {
                duration = screenState.getDuration();
            }
            if (contentLength == 0 && baseState != screenState) {
                contentLength = screenState.getContentLength();
            }
            if (parentalRating == 0 && baseState != screenState) {
                parentalRating = screenState.getParentalRating();
            }
        }
        if (curState.getDuration() != duration) {
        	curState.setDuration(duration);
            changed = true;
        }
        if (curState.getContentLength() != contentLength) {
        	curState.setContentLength(contentLength);
            changed = true;
        }
        if (curState.getParentalRating() != parentalRating) {
        	curState.setParentalRating(parentalRating);
            changed = true;
        }

        // Status, error, items and buffering follow the base state alone. The error status is
        // copied only when the error flag flips, and once any earlier field has changed, the
        // current and next items are written again even when equal.
        final RendererStatus baseStatus = baseState.getStatus();
        if (!ObjectUtils.equal(curState.getStatus(), baseStatus)) {
        	curState.setStatus(baseStatus);
            changed = true;
        }
        final boolean baseHasError = baseState.hasError();
        if (curState.hasError() != baseHasError) {
        	curState.setError(baseHasError);
        	curState.setErrorStatus(baseState.getErrorStatus());
            changed = true;
        }
        final MediaResource baseItem = baseState.getCurrentItem();
        if (changed || !ObjectUtils.equal(curState.getCurrentItem(),
                baseItem)) {
        	curState.setCurrentItem(baseItem);
            changed = true;
        }
        final MediaResource baseNextItem = baseState.getNextItem();
        if (changed || !ObjectUtils.equal(curState.getNextItem(),
                baseNextItem)) {
        	curState.setNextItem(baseNextItem);
            changed = true;
        }
        if (curState.bufferpercent != baseBufferPercent) {
        	curState.setBufferPercent(baseBufferPercent);
            changed = true;
        }

        final Set baseActions = baseState.getAvailableActions();
        final Set curActions = curState.getAvailableActions();

        // stateChanged fires only here, when any field changed or the action sets differ
        // (different size, or the base lacks one of the current actions). The composite's actions
        // are then replaced by the base child's, and listeners are notified once.
        if (changed|(baseActions.size() != curActions.size() ||
          !baseActions.containsAll(curActions))) {
        	curActions.clear();
        	curActions.addAll(baseActions);
            stateChanged();
        }
	}

	/**
	 * Update our mutable state by the differences between two states
	 * of another renderer.
	 */
	final void updateState(LocalRendererState otherState, LocalRendererState state) {
		// Returns early when the two states are equal or either is null. Otherwise each listed
		// field that differs between before and after is copied from after; content length,
		// parental rating, next item and error status are left as they are.
		if (otherState.equals(state) ||
				otherState == null ||
				state == null) {
			return;
		}
		final LocalRenderer.MutableState curState = mutableState();
		if (otherState.getStatus() != state.getStatus()) {
			curState.setStatus(state.getStatus());
		}
		if (otherState.hasError() != state.hasError()) {
			curState.setError(state.hasError());
		}
		if (otherState.isLoud() != state.isLoud()) {
			curState.setLoudness(state.isLoud());
		}
		if (otherState.isMuted() != state.isMuted()) {
			curState.setMuted(state.isMuted());
		}
		if (otherState.getVolume() != state.getVolume()) {
			curState.setVolume(state.getVolume());
		}
		if (otherState.getBrightness() != state.getBrightness()) {
			curState.setBrightness(state.getBrightness());
		}
		if (otherState.getContrast() != state.getContrast()) {
			curState.setContrast(state.getContrast());
		}
		if (otherState.getDuration() != state.getDuration()) {
			curState.setDuration(state.getDuration());
		}
		if (!ObjectUtils.equal(otherState.getCurrentItem(), state.getCurrentItem())) {
			curState.setCurrentItem(state.getCurrentItem());
		}
		if (otherState.getBufferPercent() != state.getBufferPercent()) {
			curState.setBufferPercent(state.getBufferPercent());
		}

		final Set otherActions = otherState.getAvailableActions();
		final Set opsActions = state.getAvailableActions();

		if (otherActions.size() != opsActions.size() ||
				!opsActions.containsAll(otherActions)) {
			Set curActions = curState.getAvailableActions();
			curActions.clear();
			curActions.addAll(opsActions);
		}
		// Listeners are notified on every call that gets past the early return.
		stateChanged();
	}

	/**
	 * The LocalRenderer currently in use: the current renderer if it is active,
	 * else the active audio renderer, else the active screen renderer.
	 */
	public LocalRenderer getActiveRenderer() {
		// Unlike updateState, this skips a current child that is no longer active. The result is
		// null when neither AUDIO nor SCREEN has an active child.
		LocalRenderer selected = mCurRenderer;
		if (selected == null || !mActiveRendererSet.contains(selected)) {
			selected = (LocalRenderer)mActiveRenderers.get(Resource.AUDIO);
		}
		if (selected == null) {
			selected = (LocalRenderer)mActiveRenderers.get(Resource.SCREEN);
		}
		return selected;
	}

	@SuppressWarnings("rawtypes")
	public Map getActiveRenderers() {
		return mActiveRenderersRO;
	}
	
	/**
	 * {@inheritDoc} Note that this implementation asks the current renderer
	 * first and, if it reports 0, the other active renderers until one
	 * reports a non-zero position.
	 */
	@Override
	public long getPositionBytes() {
		long result;
		// If the current child is null or reports 0, active children are polled in the HashSet's
		// unspecified order, which may ask the current child again. 0 is returned when all report
		// 0.
		LocalRenderer renderer = mCurRenderer;
		if (renderer != null) {
			result = renderer.getPositionBytes();
		} else {
			result = 0;
		}

		if (result == 0) {
			Iterator<LocalRenderer> i = mActiveRendererSet.iterator();
			while (result == 0 && i.hasNext()) {
				LocalRenderer r = i.next();
				result = r.getPositionBytes();
			}
		}
		return result;
	}

	/**
	 * {@inheritDoc} Note that this implementation asks the current renderer
	 * first and, if it reports 0, the other active renderers until one
	 * reports a non-zero position.
	 */
	@Override
	public long getPositionMillis() {
		long result;
		// Same lookup as getPositionBytes, in milliseconds.
		LocalRenderer renderer = mCurRenderer;
		if (renderer != null) {
			result = renderer.getPositionMillis();
		} else {
			result = 0;
		}

		if (result == 0) {
			Iterator<LocalRenderer> i = mActiveRendererSet.iterator();
			while (result == 0 && i.hasNext()) {
				LocalRenderer r = i.next();
				result = r.getPositionMillis();
			}
		}
		return result;
	}
	
	@Override
	public String getProtocolsString() {
		// Built lazily by the inherited implementation and kept until onRendererSetChanged clears
		// it.
		if (mProtocolsString == null) {
			mProtocolsString = super.getProtocolsString();
		}
		return mProtocolsString;
	}

    /**
     * Find the first LocalRenderer which can play a media resource.
     */
	protected LocalRenderer getRendererForItem(MediaResource resource) {
		LocalRenderer result = null;
		// Children are tried in set order and the first whose canPlay accepts the resource wins. A
		// null resource, or no capable child, yields null, which setCurrentMediaItem maps to
		// ILLEGAL_MIME_TYPE.
		if (resource != null) {
			Iterator i = mRenderers.iterator();
			while (result == null && i.hasNext()) {
				LocalRenderer r = (LocalRenderer)i.next();
				if (r.canPlay(resource)) {
					result = r;
				}
			}
		}
		return result;
	}

	/**
	 * {@inheritDoc} Note that this implementation will delegate the ioctl call to 
	 * the current renderer. If the current renderer
	 * does not support the ioctl string, the renderer will try all other renderers
	 * until one of them supports it.
	 */
	@Override
	public String ioctl(String ioctlString) {
		String result = null;
		if (mCurRenderer != null) {
			result = mCurRenderer.ioctl(ioctlString);
		}
		// A null answer means unsupported. The remaining children are then tried in set order,
		// skipping the current one already asked, until one returns non-null; the result is null
		// if none does.
		Iterator i = mRenderers.iterator();
		while (result == null && i.hasNext()) {
			LocalRenderer r = (LocalRenderer)i.next();
			if (r != mCurRenderer) {
				result = r.ioctl(ioctlString);
			}
		}
		return result;
	}

	protected boolean isDirectItemSupported(MediaResource resource) {
		// Returning false keeps setCurrentMediaItem from replacing a locally hosted resource with
		// its direct media item; a subclass can override this to enable that path.
		return false;
	}

	@Override
	protected void onDestroyed() {
		if (!mDestroyed) {
			// The flag is set before super.onDestroyed so that stateChanged calls during teardown
			// are suppressed, and a repeat call finds it already set.
			mDestroyed = true;
			super.onDestroyed();
			for (LocalRenderer r : (Iterable<LocalRenderer>) mRenderers) {
				// Each child is destroyed before the set is cleared. onRendererSetChanged then
				// prunes the active maps and empties the protocol set.
				r.onDestroyed();
			}
			mRenderers.clear();
			onRendererSetChanged();
		}
	}
	
	@Override
	public MediaControlResult play() {
		// Play and pause need a current child and return PRECONDITION_FAILED without one, whereas
		// stop returns SUCCESS in that case.
		return mCurRenderer != null ? mCurRenderer.play() : MediaControlResult.PRECONDITION_FAILED;
	}

    public Set renderers() {
    	// Returns the live observable set: adding or removing through it attaches or detaches the
    	// state listener and triggers onRendererSetChanged.
    	return mRenderers;
    }
    
	@Override
	public MediaControlResult seekBytes(long bytes) {
		// Every active child offering SEEK_BYTES is told to seek. The result returned is that of
		// the last child asked, or ACTION_NOT_IMPLEMENTED if none offers the action.
		MediaControlResult result = MediaControlResult.ACTION_NOT_IMPLEMENTED;
		
		for (Object o : mActiveRendererSet) {
			LocalRenderer r = (LocalRenderer)o;
			if (r.getState().getAvailableActions().contains(RendererAction.SEEK_BYTES)) {
				result = r.seekBytes(bytes);
			}
		}
		return result;
	}

	@Override
	public MediaControlResult seekMillis(long millis) {
		// Same pattern as seekBytes, for SEEK_MILLIS.
		MediaControlResult result = MediaControlResult.ACTION_NOT_IMPLEMENTED;
		
		for (Object o : mActiveRendererSet) {
			LocalRenderer r = (LocalRenderer)o;
			if (r.getState().getAvailableActions().contains(RendererAction.SEEK_MILLIS)) {
				result = r.seekMillis(millis);
			}
		}
		return result;
	}

	@Override
	public MediaControlResult setCurrentMediaItem(MediaResource resource) {
		MediaControlResult result;
        // A null resource detaches the child found by getActiveRenderer from every resource,
        // clears its item and recomputes state. SUCCESS is returned even when no child was active.
        if (resource == null) {
            // find the old renderer
        	LocalRenderer renderer = getActiveRenderer();
            if (renderer != null) {
                removeFromActive(renderer);
                renderer.setCurrentMediaItem(null);
                updateState();
            }
            MediaControlResult.clearLastResult();

            result = MediaControlResult.SUCCESS;
        } else {

        	// The resource is swapped for its direct media item only when a subclass enables
        	// direct items and the url points at a local interface; this happens before a child is
        	// chosen.
        	if (isDirectItemSupported(resource) && isLocalHostedUrl(resource.getUrl())) {
        		resource = resource.getMediaObjectMetadata().getDirectMediaItem();
        	}
        	LocalRenderer renderer = getRendererForItem(resource);

        	if (renderer == null) {
        		result = MediaControlResult.ILLEGAL_MIME_TYPE;
        	} else {

        		// The problem is only logged; execution continues with the returned renderer.
        		if (!mRenderers.contains(renderer)) {
        			Log.e(TAG, "getPreferedRenderer returned an " +
        			"invalid LocalRenderer.",
        					new IllegalStateException());
        		}

        		// On success the child first loses its old resource entries, becomes current, then
        		// claims each of its resources. Any previous holder is removed from every resource
        		// and has its item cleared. E.g. A holds AUDIO and SCREEN and B reports only
        		// AUDIO: B takes AUDIO, A is evicted from both, and the map ends as AUDIO to B.
        		result = renderer.setCurrentMediaItem(resource);
        		if (result == MediaControlResult.SUCCESS) {
        			removeFromActive(renderer);
        			mCurRenderer = renderer;
        			Set set = renderer.resources();

        			for (Object o : set) {
        				Resource r = (Resource)o;
        				LocalRenderer old = (LocalRenderer)
        				mActiveRenderers.remove(r);
        				if (old != null) {
        					removeFromActive(old);
        					old.setCurrentMediaItem(null);
        				}
        				mActiveRenderers.put(r, renderer);
        				mActiveRendererSet.add(renderer);
        			}
        		}
        		// State is recomputed even when the child rejected the item.
        		updateState();
        	}
        }
        return result;
	}

	@Override
	public MediaControlResult setMuted(boolean muted) {
		// Mute and volume go to every audio-capable child, active or not. Their individual results
		// are ignored, and SUCCESS is always returned.
		for (LocalRenderer r : (Iterable<LocalRenderer>) mRenderers) {
			if (r.resources().contains(Resource.AUDIO)) {
				r.setMuted(muted);
			}
		}
		
		return MediaControlResult.SUCCESS;
	}

	@Override
	public MediaControlResult setNextMediaItem(MediaResource resource) {
		// The starting result is SUCCESS when clearing, and ILLEGAL_MIME_TYPE if no child can play
		// the resource.
		MediaControlResult result = resource == null ?
				MediaControlResult.SUCCESS :
					MediaControlResult.ILLEGAL_MIME_TYPE;
		
		LocalRenderer nextRenderer = null;
		for (LocalRenderer renderer : (Iterable<LocalRenderer>) mRenderers) {
			// Only the first child that can play the resource and accepts it keeps it. Later
			// children, and all children when clearing, get null. A refusing child's result is
			// overwritten by later attempts, so the final result is SUCCESS if any child accepted,
			// else the last refusal.
			if (resource == null || nextRenderer != null || !renderer.canPlay(resource)) {
				renderer.setNextMediaItem(null);
				continue;
			}
			result = renderer.setNextMediaItem(resource);
			if (result == MediaControlResult.SUCCESS) {
				nextRenderer = renderer;
			}
		}
		// The composite's own next item records the resource only on success, and listeners are
		// notified only when that item actually changes.
		MediaResource effectiveResource = result == MediaControlResult.SUCCESS ? resource : null;
		if (!ObjectUtils.equal(effectiveResource, getState().getNextItem())) {
			mutableState().setNextItem(effectiveResource);
			stateChanged();
		}
		return result;
	}

	@Override
	public MediaControlResult setPaused(boolean paused) {
		return mCurRenderer != null ? mCurRenderer.setPaused(paused) : MediaControlResult.PRECONDITION_FAILED;
	}
	
	@Override
	public MediaControlResult setProperty(String key, int rendererIndex, String url) {
		// The property is applied to the composite first, then forwarded to every child; the
		// children's results are ignored.
		super.setProperty(key, rendererIndex, url);
		for (LocalRenderer renderer : (Iterable<LocalRenderer>) mRenderers) {
			renderer.setProperty(key,rendererIndex,url);
		}
		
		return MediaControlResult.SUCCESS;
	}
	
	@Override
	public MediaControlResult setVolume(int volume) {
		for (LocalRenderer r : (Iterable<LocalRenderer>) mRenderers) {
			if (r.resources().contains(Resource.AUDIO)) {
				r.setVolume(volume);
			}
		}
		
		return MediaControlResult.SUCCESS;
	}

	@Override
	public void stateChanged()
	{
		// After destruction no further state notifications leave the composite, including ones
		// caused by children during teardown.
		if (!mDestroyed) {
			super.stateChanged();
		}
	}

	@Override
	public MediaControlResult stop() {
		return mCurRenderer != null ? mCurRenderer.stop() : MediaControlResult.SUCCESS;
	}

    /**
     * Listen to {@link #mRenderers} elements.
     */
	LocalRendererListener mRendererListener;

}
