package com.pv.pvpcsplayer;

/**
 * Player lifecycle; the two seeking states record whether playback continues once a seek
 * completes.
 */
enum State {
		STATE_IDLE,
		STATE_PREPARING,
		STATE_PREPARED,
		STATE_STARTED,
		STATE_PAUSED,
		STATE_SEEKING,
		STATE_SEEKING_PAUSED
  };
