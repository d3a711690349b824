/*
 * Replacement of the maker's base library com.e1c.core.log: only the members this project calls.
 * Gives java.util.logging loggers by name.
 */
package com.e1c.core.log;

import java.util.logging.Logger;

public final class LogTools {

	private LogTools() {
	}

	public static Logger getLogger(String name) {
		return Logger.getLogger(name);
	}
}
