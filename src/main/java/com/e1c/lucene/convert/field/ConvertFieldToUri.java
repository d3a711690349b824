/*
 * Rebuilds a URI attribute from a text Lucene field. Parse failures are rethrown as a
 * ConvertException that carries the origin and target types.
 */
package com.e1c.lucene.convert.field;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.fts.api.model.FtsAttr;
import com.e1c.fts.api.model.FtsAttrId;
import com.e1c.fts.api.model.FtsType;

import java.net.URI;

import org.apache.lucene.index.IndexableField;

public final class ConvertFieldToUri extends FieldToFtsAttrConvertAbstract {

    public static final IDirectConvert<IndexableField, FtsAttr> Instance = new ConvertFieldToUri();

    private ConvertFieldToUri() {
    }

    @Override
    public FtsAttr convert(IndexableField field) {
        String id = field.name();

        String value = field.stringValue();
        if (value == null) {
            // Only fields with a string value can become a URI.
            throw new ConvertException("Value of field " + id + " is not a text!");
        }

        try {
            // URI.create throws IllegalArgumentException on syntax errors. For example, "a b"
            // fails because of the space, and the catch below wraps that failure.
            URI uri = URI.create(value);
            return FtsAttr.stored(FtsAttrId.parseId(id), uri, FtsType.Uri);
        } catch (Exception ex) {
            throw new ConvertException(value, getOriginType(), getTargetType(), ex);
        }
    }

}
