/*
 * Replacement of the maker's base library com.e1c.base.text.parsers: only the members this
 * project calls. Parses text from start before end: a positive result is the length of the found
 * token, a negative one the count of chars to skip, and zero means nothing more is found.
 */
package com.e1c.base.text.parsers;

@FunctionalInterface
public interface ISimpleParser {

	int parse(CharSequence text, int start, int end);
}
