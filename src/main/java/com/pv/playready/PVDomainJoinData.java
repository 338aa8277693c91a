package com.pv.playready;

/**
 * Data that the native PlayReady library fills in; Java only hands it on.
 */
public class PVDomainJoinData
{
}
