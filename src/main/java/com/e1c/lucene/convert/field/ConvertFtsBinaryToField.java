/*
 * Converts a binary attribute into a single BinaryField whose store flag follows the attribute's
 * stored flag. Three input forms are unified into one BytesRef: hex text decoded through IHexData,
 * a raw byte array, or a BytesRef taken directly. The type checks run first and the null and
 * unsupported checks after them. A null value therefore ends with an empty array, and an
 * unrecognised type ends with ConvertException.
 */
package com.e1c.lucene.convert.field;

import com.e1c.base.BytesSegment;
import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.base.text.IHexData;
import com.e1c.fts.api.model.FtsAttr;
import com.e1c.fts.api.model.FtsAttrId;
import com.e1c.lucene.document.BinaryField;

import org.apache.lucene.document.Field;
import org.apache.lucene.util.BytesRef;

public final class ConvertFtsBinaryToField extends FtsAttrToFieldConvertAbstract {

    /****************************************************************************************************
     * Instances
     ***************************************************************************************************/

    public static final IDirectConvert<FtsAttr, Field[]> Instance = new ConvertFtsBinaryToField();


    private ConvertFtsBinaryToField() {
    }


    /****************************************************************************************************
     * Convert
     ***************************************************************************************************/

    @Override
    public Field[] convert(FtsAttr attr) {
        String id = FtsAttrId.makeFullName(attr);
        // Sized for one field, since the binary field carries both the indexed and, when
        // requested, the stored bytes.
        Field[] fields = new Field[1];
        BytesRef bytes = null;

        if (attr.value instanceof IHexData) {
            // A decoding failure is wrapped together with the value and the origin and target
            // types, so the caller gets a ConvertException rather than the raw cause.
            try {
                IHexData hex = (IHexData) attr.value;
                BytesSegment seg = hex.getDecodedBytes();
                // The BytesRef views the decoded segment's array with its offset and length, so
                // only that slice is indexed.
                bytes = new BytesRef(seg.array, seg.offset, seg.length);
            } catch (Exception ex) {
                throw new ConvertException(attr.value, getOriginType(), getTargetType(), ex);
            }
        } else if (attr.value instanceof byte[]) {
            byte[] array = (byte[]) attr.value;
            // The array is wrapped whole, without copying, so later changes to it would show in
            // the field.
            bytes = new BytesRef(array, 0, array.length);
        } else if (attr.value instanceof BytesRef)
            bytes = (BytesRef) attr.value;

        // A null value matched none of the branches above and leaves bytes null, so null must be
        // tested before the unsupported-type check.
        if (attr.value == null)
            return new Field[0];

        else if (bytes == null)
            throw new ConvertException("Unsupported attribute value class: " + attr.value.getClass().getName());

        else {
            fields[0] = new BinaryField(id, bytes, (attr.stored ? Field.Store.YES : Field.Store.NO));
        }

        return fields;
    }

}
