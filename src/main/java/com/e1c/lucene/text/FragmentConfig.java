/*
 * Settings of the fragment finders: which field to read, fragment size and count, how much text
 * to analyze, the tags around found words, the text encoder ("text" or "html"), the new-line
 * replacement of the html encoder, reference names and the use of the presentable text part.
 */
package com.e1c.lucene.text;

import com.e1c.base.config.SimpleConfig;
import com.e1c.fts.api.model.FtsPresentableTextUsage;
import com.e1c.meta.Dto;
import com.e1c.meta.NotNull;

import org.apache.lucene.search.highlight.Highlighter;

@Dto
public class FragmentConfig extends SimpleConfig<FragmentConfig>
{
	@NotNull
	public String fieldName = "content";

	/** Approximate fragment length in chars. */
	public int fragmentSize = 100;

	public int maxNumFragments = 3;

	public int maxDocCharsToAnalyze = Highlighter.DEFAULT_MAX_CHARS_TO_ANALYZE;

	@NotNull
	public String openTag = "<b>";

	@NotNull
	public String closeTag = "</b>";

	/** "htm", "html" or "xml" select LightHtmlEncoder; anything else leaves the text as it is. */
	@NotNull
	public String encoder = "text";

	/** What LightHtmlEncoder writes for a line break. */
	@NotNull
	public String newLine = "<br>";

	public boolean needReferences = false;

	@NotNull
	public FtsPresentableTextUsage presentableTextUsage = FtsPresentableTextUsage.UseBothParts;
}
