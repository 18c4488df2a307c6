package asia.com.amway.scanner;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
