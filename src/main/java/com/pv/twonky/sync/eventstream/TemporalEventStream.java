package com.pv.twonky.sync.eventstream;

import com.pv.util.Log;
import com.pv.util.ObserverSet;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * <h1>EventStream Watcher</h1>
 * 
 * <p>
 * Keeps track of changes to a collection of events in a stream.
 * This Event Stream Watcher will monitor and broadcast events as they
 * change from active to expired or vice versa.
 * 
 * It is assumed that this detector will be constantly polled by some timer,
 * e.g. the watcher started by <code>watchEventStream(true)</code>.
 * 
 * <p>
 * A collection of stream events is passed to this class with the following
 * properties: <li>Segment.startTime <li>Segment.endTime
 * 
 */
@SuppressWarnings("rawtypes")
public class TemporalEventStream {
	private final static String TAG = "TemporalEventStream";
	private static final int WATCH_PRECISION = 200;
	private final SortedSet events;
	private final SortedSet readonlyEvents;
	private final List currentevents;
	private long mLastTime;
	private long mLongestDuration;
	private boolean mDirty;
	private boolean mIsWatching = false;
	private MediaTimeProvider mTimeProvider = null;
	@SuppressWarnings({"JdkObsolete", "unchecked"})
	private ObserverSet mListeners = new ObserverSet(TemporalEventListener.class, true);

	private ScheduledExecutorService scheduleTaskExecutor;

    public TemporalEventStream(MediaTimeProvider timeProvider) {

        events = new TreeSet(new Comparator() {
            public int compare(Object a, Object b) {
                int c = TemporalEvent.START_TIME_COMPARATOR.compare((TemporalEvent) a, (TemporalEvent) b);
                if (c != 0 || a == b || a.equals(b)) {
                    return c;
                }
                long ea = ((TemporalEvent) a).getEndTime();
                long eb = ((TemporalEvent) b).getEndTime();
                if (ea != eb) {
                    return ea < eb ? -1 : 1;
                }
                return Integer.compare(System.identityHashCode(a), System.identityHashCode(b));
            }
        });
        readonlyEvents = Collections.unmodifiableSortedSet(events);
        currentevents = new LinkedList();
        setMediaTimeProvider(timeProvider);
    }

    public TemporalEventStream(MediaTimeProvider timeProvider, Collection eventStream) {

        this(timeProvider);
        setEventStream(eventStream);
    }
	
	private void startEventStreamWatcher() {
		Log.v(TAG, "startEventStremWatcher ...");
		if (scheduleTaskExecutor == null) {
			scheduleTaskExecutor = Executors.newScheduledThreadPool(5);

			// This schedules a runnable task every WATCH_PRECISION milliseconds
			scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
				public void run() {
					updateCurrentEvents();
				}
			}, 0, WATCH_PRECISION, TimeUnit.MILLISECONDS);
		} else {
			Log.w(TAG, "EventWatcher thread already in progress.");
		}
	}

	private void stopEventStreamWatcher() {
		if (scheduleTaskExecutor != null) {
			scheduleTaskExecutor.shutdownNow();
			scheduleTaskExecutor = null;
		}
	}

	public boolean addEvent(TemporalEvent event) {
		synchronized (events) {
			if (mLongestDuration < event.getEndTime() - event.getStartTime()) {
				mLongestDuration = event.getEndTime() - event.getStartTime();
			}
			boolean rc = events.add(event);
			if (rc) {
				mDirty = true;
			}
			return rc;
		}
	}

	/** 
	* WARNING: This is not a mutable collection.
	* Manipulating this collection will result in an <code>UnsupportedOperationException</code>
	* <p>
	* Returns a sorted read-only set view of ALL events loaded by this Media Events Streams
	* @return collection of <code>TemporalEvent</code>
	*/
	public SortedSet getAllEvents() {
		return readonlyEvents;
	} 

	/**
	 * Dump events into a collection. Events are entered in no particular order
	 * 
	 * @param c original buffer for events
	 */
	@SuppressWarnings("unchecked")
	public void getCurrentEvents(Collection c) {
		synchronized (events) {
			c.addAll(currentevents);
		}
	}
	
	public long getLongestEventDuration() {
		return mLongestDuration;
	}
	
	/**
	 * Returns the time of the next event change after the given position
	 * @param rangeEnd - time position to look from
	 * @return the earliest end of an ongoing event or start of the next event,
	 *         or <code>Long.MAX_VALUE</code> if there is none
	 */
	public long getNextEventTime(long rangeEnd) {
		long nextEventStart = Long.MAX_VALUE;
		synchronized (events) {
			// we expect events to be sorted
			SortedSet subset = events.tailSet(new TemporalEvent(rangeEnd - mLongestDuration, Long.MIN_VALUE, null));
			Iterator it = subset.iterator();
			while (it.hasNext()) {
				TemporalEvent event = (TemporalEvent) it.next();
				if (event.getStartTime() <= rangeEnd) {
					// in range?
					if (event.getEndTime() > rangeEnd) {
						// is this the closest range still?
						if (nextEventStart > event.getEndTime()) {
							nextEventStart = event.getEndTime();
						}
					}
					
					// else do nothing this event is expired!
				} else {
					// not started yet
					// is this the closest range still?
					if (nextEventStart > event.getStartTime()) {
						nextEventStart = event.getStartTime();
					}
					// no more events
					break;
				}
			}
		}
		return nextEventStart;
	}

	public boolean isWatching() {
		return mIsWatching;
	}

	public Set observers() {

		//noinspection unchecked
		return mListeners;
	}
	
	public void setEventStream(Collection eventStream) {
		synchronized (events) {
			events.clear();
			mLongestDuration = 0;
			mDirty = true;
			try {
				if (eventStream != null) {
					long longestDuration = 0;
					Iterator it = eventStream.iterator();
					while (it.hasNext()) {
						TemporalEvent event = (TemporalEvent) it.next();
						if (longestDuration < event.getEndTime() - event.getStartTime()) {
							longestDuration = event.getEndTime() - event.getStartTime();
						}
					}
					mLongestDuration = longestDuration;
					events.addAll(eventStream);
				}
			} finally {
				updateCurrentEvents();
			}
		}
	}
	
	public void setMediaTimeProvider(MediaTimeProvider mediaTimeProvider) {
		mTimeProvider = mediaTimeProvider;
	}

    public void updateCurrentEvents() {
        long timestamp = -1;
        if (mTimeProvider != null) {
            try {
                timestamp = mTimeProvider.getCurrentPosition();
			} catch (Exception e) {
				Log.w(TAG, "Time Provider not available.");
			}
        }
        updateCurrentEvents(timestamp);
    }

	/**
	 * This call MUST be explicitly made by the caller once the timestamp has
	 * changed
	 * 
	 * @param timestamp
	 */
	@SuppressWarnings("unchecked")
	public boolean updateCurrentEvents(long timestamp) {
		boolean rc = false;
		synchronized (events) {
			// Note we only need to do this if we notice events changed or the
			// timestamp changed
			// Otherwise we would be wasting a lot of CPU cycles
			if (mDirty || mLastTime != timestamp) {
				mLastTime = timestamp;
				mDirty = false;

				// expire the old events first
				// remember that any event still active at "timestamp" started
				// at "timestamp-mLongestDuration" or later

				long startTime = timestamp - mLongestDuration;

				// First trim the current event stream
				ListIterator it = currentevents.listIterator();

				while (it.hasNext()) {
					TemporalEvent event = (TemporalEvent) it.next();
					// remove the entire range
					if (!event.isEventInRange(timestamp) || !events.contains(event)) {
						// if outside range or not in event stream
						// remove entry from the active stream
						it.remove();
						((TemporalEventListener) mListeners.proxy()).onTemporalEventExpired(this, event);
						rc = true;
					}
				}

				SortedSet subset = events.tailSet(new TemporalEvent(startTime, Long.MIN_VALUE, null));
				Iterator it2 = subset.iterator();
				while (it2.hasNext()) {
					TemporalEvent event = (TemporalEvent) it2.next();
					if (event.getStartTime() > timestamp) {
						break;
					} else if (event.getEndTime() >= timestamp &&
					// event must be in range
					!currentevents.contains(event)) { // if the event is not
													  // already
													  // monitored
						// add entry to the active stream
						currentevents.add(event);
						((TemporalEventListener) mListeners.proxy()).onTemporalEvent(this, event);
						rc = true;
					}
				}
				if (rc) {
					((TemporalEventListener) mListeners.proxy()).onCurrentEventsChanged(this);
				}
			}
		}
		return rc;
	}

	public void watchEventStream(boolean enabled) {
		if (mIsWatching && !enabled) {
			stopEventStreamWatcher();
		} else if (!mIsWatching && enabled) {
			startEventStreamWatcher();
		}
		mIsWatching = enabled;
	}

}
