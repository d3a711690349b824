/*
 * Plain data holder for one hit: its reader index and base, document number, score, preloaded
 * fields, title and found fragments.
 */
package com.e1c.lucene.search.api;

import com.e1c.fts.api.model.FtsFoundFragments;
import com.e1c.lucene.search.PreloadFields;
import com.e1c.meta.Dto;

@Dto
public class ResultItem
{
    public int readerIndex;
    public int readerBase;
    public int docNum;
    public float docScore;
    public PreloadFields doc;
    public String title;
    public boolean generatedTitle;
    public FtsFoundFragments fragments;
}
