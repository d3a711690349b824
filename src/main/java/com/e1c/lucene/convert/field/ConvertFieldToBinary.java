/*
 * Returns a binary Lucene field as a Binary-typed FtsAttr. The BytesRef is passed along whole,
 * with its offset and length, rather than as an extracted array.
 */
package com.e1c.lucene.convert.field;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.fts.api.model.FtsAttr;
import com.e1c.fts.api.model.FtsAttrId;
import com.e1c.fts.api.model.FtsType;

import org.apache.lucene.index.IndexableField;
import org.apache.lucene.util.BytesRef;

public final class ConvertFieldToBinary extends FieldToFtsAttrConvertAbstract {

    public static final IDirectConvert<IndexableField, FtsAttr> Instance = new ConvertFieldToBinary();

    private ConvertFieldToBinary() {
    }

    @Override
    public FtsAttr convert(IndexableField field) {
        String id = field.name();

        BytesRef value = field.binaryValue();

        if (value == null) {
            // A field stored as a number or text has no binary value and fails here.
            throw new ConvertException("Value of field " + id + " is not a binary data!");
        }

        // The value is the BytesRef itself, so readers must honour its offset and length.
        return FtsAttr.stored(FtsAttrId.parseId(id), value, FtsType.Binary);
    }

}
