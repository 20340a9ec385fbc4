package com.velsalix.icloudzume;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
