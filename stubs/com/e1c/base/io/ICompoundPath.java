/*
 * Replacement of the maker's base library com.e1c.base.io: only the members this project calls.
 * A file-system path made of parts; get gives the whole path as a string.
 */
package com.e1c.base.io;

public interface ICompoundPath {

	String get();
}
