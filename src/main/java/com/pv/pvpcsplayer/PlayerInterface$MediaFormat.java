package com.pv.pvpcsplayer;

/**
 * Format_Unknown is 0, which is also the default of an unset int field.
 */
public class PlayerInterface$MediaFormat{
	final static public int Format_Unknown=0;		
	final static public int Format_AppleLiveStreaming=1;		
	final static public int Format_SmoothStreaming=2;	
	final static public int Format_Mpeg2PPB=3;
	final static public int Format_Mpeg2Local=4;
	final static public int Format_Mpeg4Local=5;
}
