package john.safehide;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
