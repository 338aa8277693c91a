package com.pv.twonky.localrenderer;

import com.pv.twonky.mediacontrol.RendererErrorStatus;
import com.pv.twonky.mediacontrol.RendererStatus;
import com.pv.twonky.metadata.MediaResource;
import com.pv.util.ObjectUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Snapshot of a local renderer's state. An instance of exactly this class is treated as immutable,
 * while any subclass is assumed mutable and must be copied before it is handed out.
 */
public class LocalRendererState implements Serializable {

	/**
	 * Serialized states only stay readable if this value is kept fixed.
	 */
	private static final long serialVersionUID = 1L;                                                        // must not change !!!

	/**
	 * Shared default state: STOPPED, no error, status OK and no available actions.
	 */
	static final LocalRendererState NullState = new LocalRendererState();

	// NOTE : all member variables must be initialized in the default constructor as well as the copy constructor
	RendererStatus status = RendererStatus.STOPPED;
	boolean error;
	long duration;
	long contentLength;
	int parentalRating;
	int volume;
	boolean muted;
	int contrast;
	int brightness;
	int bufferpercent;
	boolean loudness;

	/**
	 * Transient, so it is recomputed after deserialization; 0 means not yet computed.
	 */
	transient int mHashCode;  // is lazy initialized
	EnumSet availableActionsEnumSet;
	Set readOnlyAvailableActions;

	MediaResource mCurrentItem;
	MediaResource mNextItem;
	RendererErrorStatus mErrorStatus = RendererErrorStatus.OK;

	/**
	 * Default constructor creates an empty state.
	 */
	LocalRendererState() {
		// A null prototype gives all defaults and a fresh, empty action set.
		this(null);
	}

	/**
	 * Private copy constructor
	 */
	private LocalRendererState(LocalRendererState prototype) {
		if (prototype != null) {
			this.status = prototype.status;
			this.error = prototype.error;
			this.duration = prototype.duration;
			this.contentLength = prototype.contentLength;
			this.parentalRating = prototype.parentalRating;
			this.volume = prototype.volume;
			this.muted = prototype.muted;
			this.contrast = prototype.contrast;
			this.brightness = prototype.brightness;
			this.bufferpercent = prototype.bufferpercent;
			this.loudness = prototype.loudness;
			this.mCurrentItem = prototype.mCurrentItem;
			this.mNextItem = prototype.mNextItem;
			// The cached hash is copied with the fields it was computed from, so the copy does not
			// recompute it.
			this.mHashCode = prototype.mHashCode;
			this.mErrorStatus = prototype.mErrorStatus;
		}
		// A base-class prototype never changes its sets, so they can be shared. A subclass's sets
		// are copied, so later changes to the prototype do not show in this snapshot.
		if (prototype != null && prototype.getClass()==LocalRendererState.class) {
			// if prototype is immutable, we can simply copy its members
			this.availableActionsEnumSet = prototype.availableActionsEnumSet;
			this.readOnlyAvailableActions = prototype.readOnlyAvailableActions;
		} else {
			// otherwise we have to define new sets
			availableActionsEnumSet = EnumSet.noneOf(RendererAction.class);
			if (prototype != null) {
				availableActionsEnumSet.addAll(prototype.availableActionsEnumSet);
			}
			// Read-only view over this instance's own set, so callers of getAvailableActions
			// cannot change it.
			readOnlyAvailableActions = Collections.unmodifiableSet(availableActionsEnumSet);
		}
	}

	/**
	 * Factory method, that copies snapshots from mutable state instances.
	 */
	static LocalRendererState getImmutableState(LocalRendererState prototype) {
		// here we assume, that any derived subclass is mutable
		if (prototype.getClass()!=LocalRendererState.class) {
			// Mutable subclass: return a frozen copy taken at this moment.
			return new LocalRendererState(prototype);
		}
		// Already immutable, so no copy is needed.
		return prototype;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof LocalRendererState))
			return false;
		LocalRendererState other = (LocalRendererState) obj;
		// Cheap early rejection: equal states always have equal hashes. mErrorStatus is not in the
		// hash and is compared below.
		if (this.hashCode() != other.hashCode())                                                 return false;

		if (status != other.status)                             return false;

		if (error != other.error)                               return false;
		if (duration != other.duration)                         return false;
		if (contentLength != other.contentLength)               return false;
		if (parentalRating != other.parentalRating)             return false;
		if (volume != other.volume)                             return false;
		if (muted != other.muted)                               return false;
		if (loudness != other.loudness)                         return false;
		if (brightness != other.brightness)                     return false;
		if (bufferpercent != other.bufferpercent)               return false;
		if (contrast != other.contrast)                         return false;
		if (!ObjectUtils.equal(mCurrentItem, other.mCurrentItem)) {
			return false;
		}
		if (!ObjectUtils.equal(mNextItem, other.mNextItem)) {
			return false;
		}
		if (!this.availableActionsEnumSet.equals(other.availableActionsEnumSet))                        return false;
		if (mErrorStatus != other.mErrorStatus) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the currently available actions of the local renderer.
	 */
	public Set getAvailableActions() {
		return readOnlyAvailableActions;
	}

	/**
	 * Returns the brightness of the local renderer.
	 */
	public int getBrightness() {
		return brightness;
	}

	/**
	 * Returns the percent value of the current buffering status.
	 */
	public int getBufferPercent() {
		return bufferpercent;
	}

	/**
	 * Returns the content length of the current playing item.
	 */
	public long getContentLength() {
		return contentLength;
	}

	/**
	 * Returns the contrast of the local renderer.
	 */
	public int getContrast() {
		return contrast;
	}

	/**
	 * Returns the current item being handled by the local renderer.
	 */
	public MediaResource getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * Returns the length of the current playing item.
	 */
	public long getDuration() {
		return duration;
	}

	/**
	 * Returns the current error state of the local renderer.
	 */
	public RendererErrorStatus getErrorStatus() {
		return mErrorStatus;
	}

	/**
	 * Returns the next item being handled by the local renderer.
	 */
	public MediaResource getNextItem() {
		return mNextItem;
	}

	/**
	 * Returns the current parental rating.
	 */
	public int getParentalRating() {
		return parentalRating;
	}

	/**
	 * Returns the current status of the local renderer.
	 */
	public RendererStatus getStatus() {
		return status;
	}

	/**
	 * Returns the current volume of the local renderer.
	 */
	public int getVolume() {
		return volume;
	}

	/**
	 * Returns the current value of the error indicator member variable
	 */
	public boolean hasError() {
		return error;
	}

	@Override
	public int hashCode() {
		if (mHashCode == 0) {
			// Computed once and then cached. A mutable subclass has to reset mHashCode to 0 after
			// changing a field, or the stale value is returned.
			mHashCode = availableActionsEnumSet.hashCode();
			mHashCode = 31 * mHashCode + brightness;
			// A long is folded to an int by XORing its halves, e.g. 0x100000002 gives 0x100000003,
			// which truncates to 3.
			mHashCode = 31 * mHashCode + (int) (contentLength ^ (contentLength >>> 32));
			mHashCode = 31 * mHashCode + contrast;
			mHashCode = 31 * mHashCode + (int) (duration ^ (duration >>> 32));
			// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
			mHashCode = 31 * mHashCode + (error ? 1231 : 1237);
			mHashCode = 31 * mHashCode + (loudness ? 1231 : 1237);
			mHashCode = 31 * mHashCode + (mCurrentItem == null ? 0 : mCurrentItem.hashCode());
			mHashCode = 31 * mHashCode + (mNextItem == null ? 0 : mNextItem.hashCode());
			mHashCode = 31 * mHashCode + (muted ? 1231 : 1237);
			mHashCode = 31 * mHashCode + (status != null ? status.hashCode() : 0);
			mHashCode = 31 * mHashCode + volume;
			mHashCode = 31 * mHashCode + bufferpercent;
			mHashCode = 31 * mHashCode + parentalRating;
			// A computed 0 becomes -1; otherwise it would look uncomputed and be recalculated on
			// every call.
			if (mHashCode == 0) {
				mHashCode = -1;
			}
		}
		return mHashCode;
	}

	/**
	 * Checks whether the loudness is turned on for the local renderer.
	 */
	public boolean isLoud() {
		return loudness;
	}

	/**
	 * Checks whether the local renderer is muted.
	 */
	public boolean isMuted() {
		return muted;
	}

	@Override
	public String toString() {
		return "State [status=" + status + ", error=" + error + ", duration=" + duration +
				", contentLength=" + contentLength + ", rating=" + parentalRating + ", volume=" + volume +
				", muted=" + muted + ", contrast=" + contrast + ", brightness=" + brightness +
				", bufferpercent=" + bufferpercent + ", loudness=" + loudness +
				", readOnlyAvailableActions=" + readOnlyAvailableActions +
				", availableActionsEnumSet=" + availableActionsEnumSet +
				", mCurrentItem=" + mCurrentItem + ", mNextItem=" + mNextItem + "]";
	}
}
