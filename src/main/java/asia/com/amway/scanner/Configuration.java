/*
 * Holds compile-time constants: a signature string and, nested under Camera, a device index and
 * two resolution pairs.
 */
package asia.com.amway.scanner;

public abstract class Configuration {
	public final static String signature = "YOUR_METAIO_SIGNATURE";
	
	public abstract class Camera {
		public final static int deviceId = 0;
		public final static long resolutionX = 960;
		public final static long resolutionY = 600;
		public final static long hiResolutionX = 1024;
		public final static long hiResolutionY = 768;
	}
}
