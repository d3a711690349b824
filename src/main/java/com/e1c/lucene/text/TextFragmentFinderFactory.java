/*
 * Creates fragment finders, always TextFragmentFinderEx, and picks the text encoder from the
 * encoder name in the fragment config.
 */
package com.e1c.lucene.text;

import com.e1c.lucene.text.api.ITextFragmentFinder;
import com.e1c.lucene.text.api.ITextFragmentFinderFactory;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.highlight.Encoder;

public class TextFragmentFinderFactory implements ITextFragmentFinderFactory {
	
	@Override
	public ITextFragmentFinder createFragmentFinder(Query query, Analyzer analyzer,
			FragmentConfig fragCfg, TextMarkupConfig markedUpTextCfg) {
		return new TextFragmentFinderEx(query, fragCfg, markedUpTextCfg, analyzer, createEncoder(fragCfg));
	}
	
	public Encoder createEncoder(FragmentConfig fragCfg) {
		// Кодировщик выбирается по типу
		switch (fragCfg.encoder) {
		case "htm":
		case "html":
		case "xml":
			return new LightHtmlEncoder(fragCfg.newLine);
		case "text":
		case "txt":
			return new NoneEncoder();
		default:
			return new NoneEncoder();
		}
	}
}
