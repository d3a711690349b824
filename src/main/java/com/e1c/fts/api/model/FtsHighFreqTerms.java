/*
 * Result of a most-frequent-terms request: the database and field asked for, the terms found and
 * the document counts of each index searched. Filled field by field by the statistics code.
 */
package com.e1c.fts.api.model;

import com.e1c.meta.Dto;

@Dto
public class FtsHighFreqTerms {

	public String dbName;
	public String field;
	public FtsTermStats[] terms = new FtsTermStats[0];
	public FtsIndexNumDocs[] indices = new FtsIndexNumDocs[0];
}
