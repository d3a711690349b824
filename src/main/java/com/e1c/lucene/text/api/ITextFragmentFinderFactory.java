/*
 * Creates a fragment finder bound to one query and analyzer, with fragment and markup
 * configuration supplied at creation.
 */
package com.e1c.lucene.text.api;

import com.e1c.lucene.text.FragmentConfig;
import com.e1c.lucene.text.TextMarkupConfig;
import com.e1c.meta.IsFactory;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.search.Query;

@IsFactory
public interface ITextFragmentFinderFactory
{
    ITextFragmentFinder createFragmentFinder(Query query, Analyzer analyzer, FragmentConfig fragmentConfig, TextMarkupConfig markupConfig);
}
