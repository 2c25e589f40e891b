/*
 * Holds the application's JPush message permission name as a constant.
 */
package com.soldelor.app;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.soldelor.app.permission.JPUSH_MESSAGE";
  }
}
