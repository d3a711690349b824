/*
 * Reads a binary Lucene field back as a Base64-typed FtsAttr. The field name becomes the attribute
 * id, and the bytes are handed on as HexData.
 */
package com.e1c.lucene.convert.field;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.core.text.HexData;
import com.e1c.fts.api.model.FtsAttr;
import com.e1c.fts.api.model.FtsAttrId;
import com.e1c.fts.api.model.FtsType;

import java.io.ByteArrayInputStream;

import org.apache.lucene.index.IndexableField;
import org.apache.lucene.util.BytesRef;

public final class ConvertFieldToBase64 extends FieldToFtsAttrConvertAbstract {

    public static final IDirectConvert<IndexableField, FtsAttr> Instance = new ConvertFieldToBase64();

    private ConvertFieldToBase64() {
    }

    @Override
    public FtsAttr convert(IndexableField field) {
        String id = field.name();

        BytesRef value = field.binaryValue();
        if (value == null) {
            // Lucene returns null from binaryValue for numeric or string fields, so those fields
            // are rejected here.
            throw new ConvertException("Value of field " + id + " is not a binary data!");
        }

        // HexData receives a supplier that builds a stream over just the offset..offset+length
        // slice, not a copied array.
        HexData hexData = HexData.toText(() -> new ByteArrayInputStream(value.bytes, value.offset, value.length));
        // parseId takes only the id from the name. The type is always Base64, whatever the name
        // encodes.
        return FtsAttr.stored(FtsAttrId.parseId(id), hexData, FtsType.Base64);
    }

}
