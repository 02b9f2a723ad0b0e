package jp.co.solbevo.puzzle;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
