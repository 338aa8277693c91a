package com.pv.pvpcsplayer;

/**
 * These are plain int constants, not an enum, so any int value compiles.
 */
public class PlayerInterface$PlayerMode{
	final static public int PlayerMode_PPB=0;
	final static public int PlayerMode_PDL=1;		
}
