package com.lannorio.paroleintrecciate;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
