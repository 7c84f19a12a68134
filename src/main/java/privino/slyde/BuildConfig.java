package privino.slyde;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
