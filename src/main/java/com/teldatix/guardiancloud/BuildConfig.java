package com.teldatix.guardiancloud;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.teldatix.guardiancloud";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "0.0.7";
  public static final int VERSION_CODE = 7;
  public static final String PHPSERVER = "manage.appservice.example";
  public static final String JAVAFILESERVER = "os-file.appservice.example";
  public static final String JAVALOGINSERVER = "os-login.appservice.example";
  public static final String NOTICESERVER = "notice.appservice.example";
  public static final String MALLSERVER = "mall.appservice.example";
}
