package nl.elmeno.netwerkradar.eu;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
