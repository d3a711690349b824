/*
 * Tells whether a search query matches one document given by its title and content.
 */
package com.e1c.fts.api.query;

public interface ITextQueryMatcher {

	boolean queryIsMatchTheText(String searchQuery, String docTitle, String docContent);
}
