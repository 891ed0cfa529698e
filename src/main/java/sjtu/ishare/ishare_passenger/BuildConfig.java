package sjtu.ishare.ishare_passenger;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
