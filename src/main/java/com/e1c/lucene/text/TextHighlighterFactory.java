/*
 * Returns a new TextHighlighter bound to the given Lucene Analyzer on each call, keeping no state
 * between calls.
 */
package com.e1c.lucene.text;

import com.e1c.lucene.text.api.ITextHighlighter;
import com.e1c.lucene.text.api.ITextHighlighterFactory;

import org.apache.lucene.analysis.Analyzer;

public class TextHighlighterFactory implements ITextHighlighterFactory
{
  @Override
  public ITextHighlighter createHighlighter(Analyzer analyzer)
  { return new TextHighlighter(analyzer);
  }
}
