package com.pelmero.iptv;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "ly.sparktech.tv";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 20016;
  public static final String VERSION_NAME = "2.0.16";
}
