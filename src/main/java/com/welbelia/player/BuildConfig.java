package com.welbelia.player;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ahbgames.cultura22";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googleiapNogameNotrackNoobb";
  public static final int VERSION_CODE = 32;
  public static final String VERSION_NAME = "1.7.0.8";
  // Fields from product flavor: googleiap
  public static final String FLAVOR_iap = "googleiap";
  // Fields from product flavor: nogame
  public static final String FLAVOR_game = "nogame";
  // Fields from product flavor: notrack
  public static final String FLAVOR_analytics = "notrack";
  // Fields from product flavor: noobb
  public static final String FLAVOR_expansion = "noobb";
}
