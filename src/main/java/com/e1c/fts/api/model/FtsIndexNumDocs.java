/*
 * Document count state of one index: how many documents are available for search.
 */
package com.e1c.fts.api.model;

import com.e1c.meta.Dto;

@Dto
public class FtsIndexNumDocs {

	public long numAvailableDocs;
}
