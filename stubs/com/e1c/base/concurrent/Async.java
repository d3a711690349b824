/*
 * Replacement of the maker's base library com.e1c.base.concurrent: only the members this project
 * calls. Whether an operation waits for its completion (Off) or runs in the background (On).
 */
package com.e1c.base.concurrent;

public enum Async {
	Off,
	On
}
