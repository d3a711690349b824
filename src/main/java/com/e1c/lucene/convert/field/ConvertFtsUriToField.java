/*
 * Indexes a URI or string attribute as a single lower-cased StringField, storing it when the
 * attribute is stored. A URI is first turned into text by ConvertUriToString, then lower-cased. A
 * String is lower-cased directly. Null gives an empty array, and any other type raises
 * ConvertException.
 */
package com.e1c.lucene.convert.field;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.core.convert.ConvertUriToString;
import com.e1c.fts.api.model.FtsAttr;
import com.e1c.fts.api.model.FtsAttrId;

import java.net.URI;

import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;

public final class ConvertFtsUriToField extends FtsAttrToFieldConvertAbstract {

    /****************************************************************************************************
     * Instances
     ***************************************************************************************************/

    public static final IDirectConvert<FtsAttr, Field[]> Instance = new ConvertFtsUriToField();


    private ConvertFtsUriToField() {
    }


    /****************************************************************************************************
     * Convert
     ***************************************************************************************************/

    @Override
    public Field[] convert(FtsAttr attr) {
        String id = FtsAttrId.makeFullName(attr);
        Field[] fields = new Field[1];
        Object value = attr.value;
        // The store flag is computed once and shared by both branches.
        Field.Store store = attr.stored ? Field.Store.YES : Field.Store.NO;
        String text;

        if (value instanceof URI) {
            URI uri = (URI) value;
            text = ConvertUriToString.Instance.convert(uri).toLowerCase();
            fields[0] = new StringField(id, text, store);
        } else if (value instanceof String) {
            text = ((String) value).toLowerCase();
            // StringField indexes the whole text as one untokenised term, so only a full value
            // matches it.
            fields[0] = new StringField(id, text, store);
        } else if (value == null)
            return new Field[0];
        else
            throw new ConvertException("Unsupported attribute value class: " + value.getClass().getName());

        return fields;
    }

}
