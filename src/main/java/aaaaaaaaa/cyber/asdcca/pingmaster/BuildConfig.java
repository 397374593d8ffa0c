package aaaaaaaaa.cyber.asdcca.pingmaster;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mobilegaming.pinger.onlinegaming.antilagtool.utilitynetwork.reducepings";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "5.8";
  public static final int VERSION_CODE = 58;
}
