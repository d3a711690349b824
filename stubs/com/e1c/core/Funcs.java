/*
 * Replacement of the maker's base library com.e1c.core: only the members this project calls.
 * Runs groups of actions.
 */
package com.e1c.core;

import com.e1c.base.funcs.Act;

import java.util.ArrayList;
import java.util.List;

public final class Funcs {

	private Funcs() {
	}

	/**
	 * Calls every action in order, even when some fail; the first failure is rethrown unchecked
	 * at the end, with the later ones suppressed in it.
	 */
	public static void callAll(Act... acts) {
		List<AutoCloseable> calls = new ArrayList<>(acts.length);
		for (Act act : acts)
			calls.add(act::call);
		Close.closeAll(calls);
	}
}
