/*
 * Loads a word list shipped as a resource next to Lucene's SnowballFilter class, decodes it as
 * UTF-8 and parses it in Snowball word-list format, turning any IOException into an unchecked
 * error.
 */
package com.e1c.lucene.analysis;

import com.e1c.base.exception.UncheckedError;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.apache.lucene.analysis.CharArraySet;
import org.apache.lucene.analysis.WordlistLoader;
import org.apache.lucene.analysis.snowball.SnowballFilter;
import org.apache.lucene.util.IOUtils;

public class SnowballResources {

	public static CharArraySet loadWordSet(String wordSetResourceName) {		
		try {
			Reader reader = IOUtils.getDecodingReader(SnowballFilter.class, wordSetResourceName, StandardCharsets.UTF_8);
			return WordlistLoader.getSnowballWordSet(reader);	
		} 
		catch(IOException e) {
			throw UncheckedError.wrapError(e);
		}
	}
}
