package com.quadador.magellanactive;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
