/*
 * Replacement of the maker's base library com.e1c.core: only the members this project calls.
 * Runs groups of actions.
 */
package com.e1c.core;

import com.e1c.base.exception.UncheckedError;
import com.e1c.base.funcs.Act;

public final class Funcs {

	private Funcs() {
	}

	/**
	 * Calls every action in order, even when some fail; the first failure is rethrown unchecked
	 * at the end, with the later ones suppressed in it.
	 */
	public static void callAll(Act... acts) {
		Throwable first = null;
		for (Act act : acts) {
			try {
				act.call();
			} catch (Throwable t) {
				if (first == null)
					first = t;
				else
					first.addSuppressed(t);
			}
		}
		if (first != null)
			throw UncheckedError.wrapError(first);
	}
}
