/*
 * Keeps custom permission names as string constants in a nested permission class, so code refers
 * to them by field instead of retyping the strings.
 */
package com.norrovel.smarthic.app;

public final class Manifest {
  public static final class permission {
    public static final String MESSAGE = "com.norrovel.smarthic.app.push.permission.MESSAGE";
    public static final String C2D_MESSAGE = "com.norrovel.smarthic.app.permission.C2D_MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.norrovel.smarthic.app.permission.MIPUSH_RECEIVE";
    public static final String app = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.jczn.smarthic.app";
  }
}
