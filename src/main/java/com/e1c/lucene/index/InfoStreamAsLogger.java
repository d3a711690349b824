/*
 * Lucene InfoStream that writes the messages of Lucene's components (IW, MS, ...) to a
 * java.util.logging Logger at level FINE, prefixed with the component name. Test-point messages
 * ("TP") are never enabled.
 */
package com.e1c.lucene.index;

import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.util.InfoStream;

public class InfoStreamAsLogger extends InfoStream {

	protected final Logger logger;

	public InfoStreamAsLogger(Logger logger) {
		this.logger = Objects.requireNonNull(logger);
	}

	@Override
	public void message(String component, String message) {
		logger.log(Level.FINE, component + ": " + message);
	}

	@Override
	public boolean isEnabled(String component) {
		return !"TP".equals(component) && logger.isLoggable(Level.FINE);
	}

	@Override
	public void close() {
	}
}
