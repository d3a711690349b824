/*
 * Whose synonym dictionary a reader serves: the common one, a custom one, both, or not known.
 */
package com.e1c.fts.api.dictionaries;

public enum FtsWhoseDictionary {
	Unknown,
	Common,
	Custom,
	CommonWithCustom
}
