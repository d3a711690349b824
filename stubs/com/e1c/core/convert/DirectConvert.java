/*
 * Replacement of the maker's base library com.e1c.core.convert: only the members this project calls.
 * The shared base of the converters below: null gives null, and a failure is a ConvertException.
 */
package com.e1c.core.convert;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.base.time.IDateTime;

public abstract class DirectConvert<TFrom, TTo> implements IDirectConvert<TFrom, TTo> {

	private final Class<?> originType;
	private final Class<?> targetType;

	protected DirectConvert(Class<?> originType, Class<?> targetType) {
		this.originType = originType;
		this.targetType = targetType;
	}

	@Override
	public Class<?> getOriginType() {
		return originType;
	}

	@Override
	public Class<?> getTargetType() {
		return targetType;
	}

	@Override
	public final TTo convert(TFrom value) {
		if (value == null)
			return null;
		try {
			return doConvert(value);
		} catch (ConvertException e) {
			throw e;
		} catch (RuntimeException e) {
			throw new ConvertException(value, originType, targetType, e);
		}
	}

	protected abstract TTo doConvert(TFrom value);

	protected final ConvertException unsupported(Object value) {
		return new ConvertException(value, value.getClass(), targetType, null);
	}

	/** Text with blanks (no-break spaces too) and a leading plus removed: " +1 000 " gives "1000". */
	static String loyal(String text) {
		String t = text.replaceAll("[\\s\\u00A0]", "");
		return t.startsWith("+") ? t.substring(1) : t;
	}

	/** Milliseconds of an ISO-8601 date or date-time; without an offset it is taken as UTC. */
	static long parseIso8601(String text) {
		String t = text.trim();
		if (t.length() <= 10)
			return LocalDate.parse(t).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
		TemporalAccessor parsed = DateTimeFormatter.ISO_DATE_TIME.parse(t);
		ZoneOffset offset = parsed.isSupported(ChronoField.OFFSET_SECONDS) ? ZoneOffset.from(parsed) : ZoneOffset.UTC;
		return LocalDateTime.from(parsed).toInstant(offset).toEpochMilli();
	}

	/** Milliseconds of a date given as IDateTime, java.util.Date, a number of milliseconds or ISO-8601 text. */
	final long toEpochMilli(Object value) {
		if (value instanceof IDateTime)
			return ((IDateTime) value).toEpochMilli();
		if (value instanceof java.util.Date)
			return ((java.util.Date) value).getTime();
		if (value instanceof Number)
			return ((Number) value).longValue();
		if (value instanceof String)
			return parseIso8601((String) value);
		throw unsupported(value);
	}
}
