package com.e1c.lucene.convert.field;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.core.id.UuidTools;
import com.e1c.fts.api.model.FtsAttr;
import com.e1c.fts.api.model.FtsAttrId;
import com.e1c.fts.api.model.FtsType;

import java.util.Arrays;
import java.util.UUID;

import org.apache.lucene.index.IndexableField;
import org.apache.lucene.util.BytesRef;

/**
 * Rebuilds a UUID attribute from a binary Lucene field. It first extracts the slice's bytes as an
 * exact-length array and then decodes them with UuidTools. Any decoding or id-parsing failure
 * becomes a ConvertException.
 */
public final class ConvertFieldToUuid extends FieldToFtsAttrConvertAbstract {

    public static final IDirectConvert<IndexableField, FtsAttr> Instance = new ConvertFieldToUuid();

    private ConvertFieldToUuid() {
    }

    @Override
    public FtsAttr convert(IndexableField field) {
        String id = field.name();

        BytesRef value = field.binaryValue();
        if (value == null) {
            // Fields that are not binary are rejected before decoding.
            throw new ConvertException("Value of field " + id + " is not a binary data!");
        }

        try {
            // UuidTools.fromBytes takes a plain array here, so the BytesRef slice has to be turned
            // into one first.
            byte[] bytes = bytesRefToBytes(value);
            UUID uuid = UuidTools.fromBytes(bytes);
            return FtsAttr.stored(FtsAttrId.parseId(id), uuid, FtsType.Uuid);
        } catch (Exception ex) {
            throw new ConvertException(value, getOriginType(), getTargetType(), ex);
        }
    }

    /**
     * Returns the backing array itself when the slice spans all of it, and a copy of just the
     * slice otherwise. For example, offset 0 and length 16 over a 16-byte array returns that
     * array, while offset 4 and length 16 over a 32-byte array copies indices 4 to 19.
     */
    protected static byte[] bytesRefToBytes(BytesRef br) {
        if (br.offset == 0 && br.length == br.bytes.length) {
            return br.bytes;
        } else {
            return Arrays.copyOfRange(br.bytes, br.offset, br.offset + br.length);
        }
    }

}
