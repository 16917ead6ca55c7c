package com.zalmevex.wifilocation.cobject;

/**
 * Base of the Java wrappers around the native WiFi fingerprint objects, and the helpers that build
 * and compare prints. A print is an array of longs, one per access point: the 48-bit BSSID in the
 * low bits and the signal level (dBm, negative) in the high 16 bits.
 */
public class WifiCObject {

	/** Level assumed for an access point missing from one of two compared prints. */
	private static final int MISSING_LEVEL = -100;

	/**
	 * @param bssid access point MAC, "aa:bb:cc:dd:ee:ff"
	 * @param level signal level in dBm
	 */
	public static long getWifiWithLevel(String bssid, int level) {
		// Only the low 48 bits of the MAC are kept, and the level becomes the top 16 bits. For
		// example, "00:11:22:33:44:55" at -60 gives 0xFFC4001122334455.
		long mac = Long.parseLong(bssid.replace(":", ""), 16) & 0xFFFFFFFFFFFFL;
		return ((long) (short) level << 48) | mac;
	}

	static long macOf(long wifi) {
		return wifi & 0xFFFFFFFFFFFFL;
	}

	static int levelOf(long wifi) {
		// The arithmetic shift keeps the sign, so -60 comes back as -60.
		return (int) (wifi >> 48);
	}

	/**
	 * Sum of the squared level differences over every access point in either print, one missing
	 * from a print counting at MISSING_LEVEL.
	 */
	public static long calculateSODis(long[] print1, long[] print2) {
		long sum = 0;
		// Access points present in both prints are summed only here. The second loop adds those
		// present only in print2. For example, {A:-50} against {A:-60, B:-70} gives 100 + 900 =
		// 1000.
		for (long a : print1) {
			int other = MISSING_LEVEL;
			for (long b : print2) {
				if (macOf(a) == macOf(b)) {
					other = levelOf(b);
					break;
				}
			}
			sum += (long) (levelOf(a) - other) * (levelOf(a) - other);
		}
		for (long b : print2) {
			boolean found = false;
			for (long a : print1) {
				found |= macOf(a) == macOf(b);
			}
			if (!found) {
				sum += (long) (levelOf(b) - MISSING_LEVEL) * (levelOf(b) - MISSING_LEVEL);
			}
		}
		return sum;
	}
}
