package com.pv.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Registry of named counters that add up how often and how long a piece of code ran. toString
 * gives the report, one line a counter in the order they were first asked for.
 */
public class Instrumentation {

	private static final Instrumentation sInstance = new Instrumentation();

	private final Map<String, Counter> mCounters = new LinkedHashMap<String, Counter>();

	/** Calls and total time of one named piece of code */
	public static class Counter {
		private final String mName;
		private long mCount;
		private long mTotalNanos;

		Counter(String name) {
			mName = name;
		}

		synchronized void add(long nanos) {
			mCount++;
			mTotalNanos += nanos;
		}

		@Override
		public synchronized String toString() {
			return mName + ": " + mCount + " calls, "
					+ TimeUnit.NANOSECONDS.toMillis(mTotalNanos) + " ms total, "
					+ (mCount == 0 ? 0 : TimeUnit.NANOSECONDS.toMicros(mTotalNanos / mCount)) + " us average";
		}
	}

	/** Times one run and adds it to its counter when stopped */
	public static class Stopwatch {
		private final Counter mCounter;
		private final TimeUnit mUnit;
		private long mStart;

		public Stopwatch(Counter counter) {
			this(counter, TimeUnit.NANOSECONDS);
		}

		Stopwatch(Counter counter, TimeUnit unit) {
			mCounter = counter;
			mUnit = unit;
		}

		public void start() {
			mStart = System.nanoTime();
		}

		/** Returns the time since start in the stopwatch's unit */
		public long stop() {
			long nanos = System.nanoTime() - mStart;
			if (mCounter != null) {
				mCounter.add(nanos);
			}
			return mUnit.convert(nanos, TimeUnit.NANOSECONDS);
		}
	}

	public static Instrumentation getInstance() {
		return sInstance;
	}

	/** Starts a stopwatch on the named counter; stop gives nanoseconds */
	public static Stopwatch start(String name) {
		return start(name, TimeUnit.NANOSECONDS);
	}

	/** Starts a stopwatch on the named counter; stop gives the given unit */
	public static Stopwatch start(String name, TimeUnit unit) {
		Stopwatch stopwatch = new Stopwatch(getInstance().getCounter(name), unit);
		stopwatch.start();
		return stopwatch;
	}

	/** Returns the named counter, created on first request */
	public synchronized Counter getCounter(String name) {
		Counter counter = mCounters.get(name);
		if (counter == null) {
			counter = new Counter(name);
			mCounters.put(name, counter);
		}
		return counter;
	}

	public synchronized void clear() {
		mCounters.clear();
	}

	@Override
	public synchronized String toString() {
		StringBuilder builder = new StringBuilder();
		for (Counter counter : mCounters.values()) {
			builder.append(counter).append('\n');
		}
		return builder.toString();
	}
}
