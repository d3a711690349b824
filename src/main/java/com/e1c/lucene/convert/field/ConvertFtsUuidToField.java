/*
 * Indexes a UUID attribute as a BinaryPoint over its byte form, adding a StoredField of the same
 * bytes when stored. A UUID is converted to bytes through UuidTools, while a byte array is used as
 * given. Null gives an empty array, and any other type raises ConvertException.
 */
package com.e1c.lucene.convert.field;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.core.id.UuidTools;
import com.e1c.fts.api.model.FtsAttr;
import com.e1c.fts.api.model.FtsAttrId;

import java.util.UUID;

import org.apache.lucene.document.BinaryPoint;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StoredField;

public class ConvertFtsUuidToField extends FtsAttrToFieldConvertAbstract {

    /****************************************************************************************************
     * Instances
     ***************************************************************************************************/

    public static final IDirectConvert<FtsAttr, Field[]> Instance = new ConvertFtsUuidToField();


    private ConvertFtsUuidToField() {
    }


    /****************************************************************************************************
     * Convert
     ***************************************************************************************************/

    @Override
    public Field[] convert(FtsAttr attr) {
        String id = FtsAttrId.makeFullName(attr);
        // The stored flag fixes the array size, so only the stored path writes slot 1.
        Field[] fields = new Field[attr.stored ? 2 : 1];
        Object value = attr.value;

        if (value instanceof UUID) {
            // The point and the stored field share one byte array, so both hold the same encoding.
            byte[] bytes = UuidTools.toBytes((UUID) value);
            fields[0] = new BinaryPoint(id, bytes);
            if (attr.stored)
                fields[1] = new StoredField(id, bytes);

        } else if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            // A byte array is indexed without any length check, so its length sets the point's
            // width for this field.
            fields[0] = new BinaryPoint(id, bytes);
            if (attr.stored)
                fields[1] = new StoredField(id, bytes);

        } else if (value == null)
            return new Field[0];
        else
            throw new ConvertException("Unsupported attribute value class: " + value.getClass().getName());

        return fields;
    }

}
