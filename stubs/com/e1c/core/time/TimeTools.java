/*
 * Replacement of the maker's base library com.e1c.core.time: only the members this project calls.
 * Parses durations written with colons.
 */
package com.e1c.core.time;

import com.e1c.base.exception.ParseException;
import com.e1c.base.time.Duration;

import java.math.BigDecimal;

public final class TimeTools {

	private TimeTools() {
	}

	/**
	 * Parses "[-][d:]h:m[:s[.fff]]": "1:30" is 1 h 30 min, "0:00:01.5" is 1500 ms, "2:01:00:00" is
	 * 2 days 1 hour. Fractions of a millisecond are dropped.
	 */
	public static Duration parseDuration(String text) {
		String s = text.trim();
		boolean negative = s.startsWith("-");
		if (negative)
			s = s.substring(1);
		String[] parts = s.split(":", -1);
		if (parts.length < 2 || parts.length > 4)
			throw new ParseException("Invalid duration: '" + text + "'", null);
		try {
			// Units from the right: seconds (if 3 or 4 parts), minutes, hours, days.
			long[] unitMillis = parts.length == 2 ? new long[] { 3_600_000L, 60_000L }
					: parts.length == 3 ? new long[] { 3_600_000L, 60_000L, 1000L }
					: new long[] { 86_400_000L, 3_600_000L, 60_000L, 1000L };
			long millis = 0;
			for (int i = 0; i < parts.length; i++) {
				String p = parts[i].trim();
				if (p.isEmpty() || p.startsWith("-") || p.startsWith("+"))
					throw new NumberFormatException(p);
				if (i == parts.length - 1 && parts.length > 2) {
					// Seconds may carry a fraction.
					millis = Math.addExact(millis, new BigDecimal(p).movePointRight(3).longValue());
				} else {
					millis = Math.addExact(millis, Math.multiplyExact(Long.parseLong(p), unitMillis[i]));
				}
			}
			return Duration.ofMillis(negative ? -millis : millis);
		} catch (NumberFormatException | ArithmeticException e) {
			throw new ParseException("Invalid duration: '" + text + "'", e);
		}
	}
}
