/*
 * Turns a duration string into a Long for indexing, and is shared through the single Instance.
 * Text containing a colon is parsed by TimeTools.parseDuration and returned as milliseconds. Any
 * other text is passed unchanged to ConvertStringToLong.
 */
package com.e1c.lucene.convert.add;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.time.Duration;
import com.e1c.core.convert.ConvertStringToLong;
import com.e1c.core.time.TimeTools;
import com.e1c.meta.Stateless;

@Stateless
public final class ConvertStringToDuration implements IDirectConvert<String, Long> {

    public static final IDirectConvert<String, Long> Instance = new ConvertStringToDuration();

    private ConvertStringToDuration() {
    }

    @Override
    public Class<?> getTargetType() {
	return Long.class;
    }

    @Override
    public Class<?> getOriginType() {
	return String.class;
    }

    @Override
    public Long convert(String value) {
	// A null input gives a null result rather than an exception.
	if (value == null)
	    return null;

	// A colon anywhere selects the duration parser. For example, "1500" has no colon and goes
	// straight to the long converter.
	if (value.indexOf(':') >= 0) {
	    Duration d = TimeTools.parseDuration(value);
	    return d.toMillis();
	} else
	    return ConvertStringToLong.Instance.convert(value);

    }

}
