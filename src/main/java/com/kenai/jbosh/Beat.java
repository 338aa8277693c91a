/*
 * Records one interval in milliseconds, where a stopTime of -1 marks it as still open. setStopTime
 * derives the elapsed whole seconds into setp, so the start time must be in place before the stop
 * time is set.
 */
package com.kenai.jbosh;

/**
 * 白名单记录数据,用来实现步步为营的算法
 */
class Beat {
	private long startTime;//起始时间
	private long setp;//时间差(秒)
	private long stopTime;//结束时间

	public Beat(long startTime, long stopTime) {
		this.startTime = startTime;
		this.stopTime = stopTime;
	}

	public long getSetp() {
		return setp;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getStopTime() {
		return stopTime;
	}

	public void setSetp(long setp) {
		this.setp = setp;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setStopTime(long stopTime) {
		this.stopTime = stopTime;
		// Integer division truncates, so a start of 1000 and a stop of 186999 give 185. Calling
		// setStartTime on its own leaves setp unchanged.
		this.setp = (stopTime - startTime) / 1000;
	}

}
