/*
 * Writable word-synonym dictionary; only its reader side is called through the interface.
 */
package com.e1c.fts.api.dictionaries;

public interface IWordSynonymsWriter extends IWordSynonymsReader {
}
