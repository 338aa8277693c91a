/*
 * Enumerates renderer states, each with an integer code; toRendererStatus turns a code back into
 * its constant, and unmatched codes become UNKNOWN.
 */
package com.pv.twonky.mediacontrol;

public enum RendererStatus
{
	UNKNOWN(-1), 
	PLAYING(1),
	STOPPED(0), 
	TRANSITIONING(2),
	NO_MEDIA_PRESENT(6),
	PAUSED_PLAYBACK(3),
	PAUSED_RECORDING(4),
	RECORDING(5),
	DETECTED(0x4002),
	CONTACT_LOST(0x4001);
	
	private final int mCode;

	
	private RendererStatus(int _code)
	{
		mCode = _code;
	}
	
	
	/**
	 * The switch repeats the constructor codes, so a new constant also needs a new case; -1 has no
	 * case but still yields UNKNOWN through default, as does 7.
	 */
	static RendererStatus toRendererStatus(int code)
	{
		switch (code) {
		case 0:	
			return RendererStatus.STOPPED;
		case 1:
			return RendererStatus.PLAYING;
		case 2:
			return RendererStatus.TRANSITIONING;
		case 3:
			return RendererStatus.PAUSED_PLAYBACK;
		case 4:
			return RendererStatus.PAUSED_RECORDING;
		case 5:
			return RendererStatus.RECORDING;
		case 6:
			return RendererStatus.NO_MEDIA_PRESENT;
		case 0x4001:
			return RendererStatus.CONTACT_LOST;
		case 0x4002:
			return RendererStatus.DETECTED;
		default:
			return RendererStatus.UNKNOWN;
		}
	}
	

	public int getCode()
	{
		return mCode;
	}
}
