/*
 * One member of a synonym group: the list of its (normalized) terms. A word has one term, a phrase
 * several. Equality is list equality of the terms; toString gives the terms joined by spaces.
 */
package com.e1c.fts.api.dictionaries;

import java.util.AbstractList;
import java.util.RandomAccess;

public abstract class Synonym extends AbstractList<String> implements RandomAccess {

	public abstract boolean isPhrase();
}
