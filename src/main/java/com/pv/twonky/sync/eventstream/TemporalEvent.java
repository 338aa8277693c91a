package com.pv.twonky.sync.eventstream;

import java.util.Comparator;

/**
 * A basic event datatype with ordered comparator and metadata.
 * 
 */
public class TemporalEvent {
	
	/** Events compared using Start Time */
	public final static Comparator<TemporalEvent> START_TIME_COMPARATOR = new Comparator<TemporalEvent>() {
		public int compare(TemporalEvent e1, TemporalEvent e2) {
			return (e1.startTime < e2.startTime ? -1 : (e1.startTime > e2.startTime ? 1 : 0));
		}
	};
	
	/** Events compared using End Time */
	public final static Comparator<TemporalEvent> END_TIME_COMPARATOR = new Comparator<TemporalEvent>() {
		public int compare(TemporalEvent e1, TemporalEvent e2) {
			return (e1.endTime < e2.endTime ? -1 : (e1.endTime > e2.endTime ? 1 : 0));
		}
	};

	long startTime;
	long endTime;
	
	private final Object metadata;
	
	/**
	 * Use this to create a basic TemporalEvent
	 * @param startTime
	 * @param endTime
	 * @param metaData
	 */
	public TemporalEvent(long startTime, long endTime, Object metaData) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.metadata = metaData;
	}
	
	public long getEndTime() {
		return endTime;
	}

	public Object getMetadata() {
		return metadata;
	}
	
	public long getStartTime() {
		return startTime;
	}

	public boolean isEventInRange(long timePos) {
		return (timePos >= startTime && timePos <= endTime);
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

}
