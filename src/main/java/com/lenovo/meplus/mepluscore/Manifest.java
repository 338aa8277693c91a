/*
 * Holds two permission name strings as constants, grouped in a nested permission class.
 */
package com.lenovo.meplus.mepluscore;

public final class Manifest
{
  public static final class permission
  {
    public static final String MESSAGE = "com.lenovo.lsf.device.permission.MESSAGE";
    public static final String RECEIVE = "com.lenovo.lsf.device.permission.RECEIVE";
  }
}
