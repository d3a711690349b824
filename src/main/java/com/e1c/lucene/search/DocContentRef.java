/*
 * Immutable pair of a document reference and the name of a field in that document.
 */
package com.e1c.lucene.search;

import com.e1c.lucene.search.api.IDocRef;

public class DocContentRef {
    public final IDocRef docRef;
    public final String  fieldName;

    public DocContentRef(IDocRef docRef, String fieldName)
    {
        this.docRef    = docRef;
        this.fieldName = fieldName;
    }
}
