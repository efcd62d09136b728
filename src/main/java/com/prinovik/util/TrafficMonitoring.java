package com.prinovik.util;

import java.math.BigDecimal;

/**
 * Turns byte counts into the figures the traffic page shows.
 */
public class TrafficMonitoring {
	private static final long KB = 1024;
	private static final long MB = KB * 1024;
	private static final long GB = MB * 1024;

	/**
	 * Whole kilobytes below 1 MB ("500KB"), else megabytes ("12.5MB") or gigabytes ("1.2GB") to one
	 * place.
	 */
	public static String convertTraffic(long bytes) {
		if (bytes < MB) {
			// Integer division truncates, so 524287 bytes gives "511KB", not 512.
			return bytes / KB + "KB";
		} else if (bytes < GB) {
			return divide(bytes, MB, 1) + "MB";
		}
		return divide(bytes, GB, 1) + "GB";
	}

	/**
	 * The amount in megabytes, to two places.
	 */
	public static double convertTrafficFlow(long bytes) {
		return divide(bytes, MB, 2);
	}

	private static double divide(long bytes, long unit, int scale) {
		// Rounds HALF_UP at the given scale. For example, 1,100,000 bytes is 1.049 MB, which gives
		// 1.0 at scale 1 and 1.05 at scale 2.
		return new BigDecimal(bytes).divide(new BigDecimal(unit), scale, BigDecimal.ROUND_HALF_UP)
				.doubleValue();
	}
}
