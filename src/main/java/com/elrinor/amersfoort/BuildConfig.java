package com.elrinor.amersfoort;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
