/*
 * A read-only holder for the server's ad settings: each AdDetail exposes its six fields only
 * through getters and has no setters.
 */
package proto;

/** The app's remote configuration as the server sends it (ConfigManager holds it). */
public final class ReaderConfig {

	/**
	 * One ad source of an ad place: chosen with chance pri/100; provider 1 Baidu, 2 Tencent GDT, 3 TuiA
	 * FoxWall, 4 Baidu H5, 5 GDT banner; info, per and start shape the ad (style, count, spacing).
	 */
	public static final class AdDetail {
		private int pri;
		private int providerid;
		private String appplaceid;
		private int info;
		private int per;
		private int start;

		public int getPri() {
			return pri;
		}

		public int getProviderid() {
			return providerid;
		}

		public String getAppplaceid() {
			return appplaceid;
		}

		public int getInfo() {
			return info;
		}

		public int getPer() {
			return per;
		}

		public int getStart() {
			return start;
		}
	}
}
