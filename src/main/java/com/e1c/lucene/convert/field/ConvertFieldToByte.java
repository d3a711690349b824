/*
 * Reads one signed byte from a binary Lucene field and stores it as a Byte attribute.
 */
package com.e1c.lucene.convert.field;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.fts.api.model.FtsAttr;
import com.e1c.fts.api.model.FtsAttrId;
import com.e1c.fts.api.model.FtsType;

import org.apache.lucene.index.IndexableField;
import org.apache.lucene.util.BytesRef;

public final class ConvertFieldToByte extends FieldToFtsAttrConvertAbstract {

    public static final IDirectConvert<IndexableField, FtsAttr> Instance = new ConvertFieldToByte();

    private ConvertFieldToByte() {
    }

    @Override
    public FtsAttr convert(IndexableField field) {
        String id = field.name();

        BytesRef value = field.binaryValue();
        if (value == null) {
            // Fields without binary content have no byte to read and are rejected.
            throw new ConvertException("Value of field " + id + " is not a binary data!");
        }

        // Only the byte at the slice's offset is read, and any further bytes are ignored. For
        // example, the slice {0x05, 0x07} gives 5.
        byte byteVal = value.bytes[value.offset];
        return FtsAttr.stored(FtsAttrId.parseId(id), byteVal, FtsType.Byte);
    }

}
