package valleVel.com;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "valleVel.com";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "6.1.2";
  public static final int VERSION_CODE = 437;
}
