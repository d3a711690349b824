/*
 * Rebuilds a BigInteger attribute from a binary Lucene field by decoding its sortable byte form
 * with SortableBytes.toBigInt, and takes the attribute id from the field name.
 */
package com.e1c.lucene.convert.field;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.fts.api.model.FtsAttr;
import com.e1c.fts.api.model.FtsAttrId;
import com.e1c.fts.api.model.FtsType;
import com.e1c.lucene.query.SortableBytes;

import java.math.BigInteger;

import org.apache.lucene.index.IndexableField;
import org.apache.lucene.util.BytesRef;

public final class ConvertFieldToBigInteger extends FieldToFtsAttrConvertAbstract {

    public static final IDirectConvert<IndexableField, FtsAttr> Instance = new ConvertFieldToBigInteger();

    private ConvertFieldToBigInteger() {
    }

    @Override
    public FtsAttr convert(IndexableField field) {
        String id = field.name();

        BytesRef value = field.binaryValue();
        if (value == null) {
            // Only binary fields carry the encoded number, so numeric or string fields fail here.
            throw new ConvertException("Value of field " + id + " is not a binary data!");
        }

        // Decoding errors from SortableBytes are not caught here and propagate as they are.
        BigInteger bi = SortableBytes.toBigInt(value);

        return FtsAttr.stored(FtsAttrId.parseId(id), bi, FtsType.BigInteger);
    }

}
