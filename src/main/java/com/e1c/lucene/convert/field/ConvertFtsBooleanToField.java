/*
 * Indexes a boolean attribute as the integer 0 or 1 in an IntPoint, adding a StoredField with the
 * same integer when the attribute is stored. A Boolean maps true to 1 and false to 0. A Number is
 * accepted only if its int value is 0 or 1. Null gives an empty array, and other types raise
 * ConvertException.
 */
package com.e1c.lucene.convert.field;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.fts.api.model.FtsAttr;
import com.e1c.fts.api.model.FtsAttrId;

import org.apache.lucene.document.Field;
import org.apache.lucene.document.IntPoint;
import org.apache.lucene.document.StoredField;

public final class ConvertFtsBooleanToField extends FtsAttrToFieldConvertAbstract {

    /****************************************************************************************************
     * Instances
     ***************************************************************************************************/

    public static final IDirectConvert<FtsAttr, Field[]> Instance = new ConvertFtsBooleanToField();


    private ConvertFtsBooleanToField() {
    }


    /****************************************************************************************************
     * Convert
     ***************************************************************************************************/

    @Override
    public Field[] convert(FtsAttr attr) {
        String id = FtsAttrId.makeFullName(attr);

        if (attr.value instanceof Boolean) {
            int value = ((Boolean) attr.value) ? 1 : 0;

            if (!attr.stored)
                return new Field[]{new IntPoint(id, value)};
            else
                return new Field[]{new IntPoint(id, value), new StoredField(id, value)};

        } else if (attr.value instanceof Number) {
            // intValue truncates and narrows before the range check, so 1.7 passes as 1 and
            // 4294967297L passes as 1 after losing its upper bits.
            int value = ((Number) attr.value).intValue();
            // For example, 2 or -1 is rejected with the offending value in the message.
            if (value != 0 && value != 1)
                throw new ConvertException("Boolean must be only 0 or 1. Current value: " + value);

            if (!attr.stored)
                return new Field[]{new IntPoint(id, value)};
            else
                return new Field[]{new IntPoint(id, value), new StoredField(id, value)};

        } else if (attr.value == null)
            return new Field[0];

        else
            throw new ConvertException("Unsupported attribute value class: " + attr.value.getClass().getName());
    }

}
