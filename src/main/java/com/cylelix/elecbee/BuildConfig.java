package com.cylelix.elecbee;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
