/*
 * Turns a numeric attribute into a point field chosen by the attribute's declared type rather than
 * by the value's Java class. Integer-like types go to IntPoint, 64-bit and time-based types to
 * LongPoint, and floating types to FloatPoint or DoublePoint. When stored, a StoredField of
 * matching width follows in slot 1. Null yields an empty array; a non-Number value or an unlisted
 * type raises ConvertException.
 */
package com.e1c.lucene.convert.field;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.fts.api.model.FtsAttr;
import com.e1c.fts.api.model.FtsAttrId;

import org.apache.lucene.document.DoublePoint;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.FloatPoint;
import org.apache.lucene.document.IntPoint;
import org.apache.lucene.document.LongPoint;
import org.apache.lucene.document.StoredField;

public final class ConvertFtsNumberToField extends FtsAttrToFieldConvertAbstract {

    /****************************************************************************************************
     * Instances
     ***************************************************************************************************/

    public static final IDirectConvert<FtsAttr, Field[]> Instance = new ConvertFtsNumberToField();


    private ConvertFtsNumberToField() {
    }


    /****************************************************************************************************
     * Convert
     ***************************************************************************************************/

    @Override
    public Field[] convert(FtsAttr attr) {
        // The null check runs before the type check, so a null value never reaches the Number
        // requirement.
        if (attr.value == null)
            return new Field[0];

        if (!(attr.value instanceof Number))
            throw new ConvertException("The value of the FtsAttr must be Number.");

        String id = FtsAttrId.makeFullName(attr);
        // Slot 1 is filled only by the stored branches, so the array length matches the number of
        // fields written.
        Field[] fields = new Field[attr.stored ? 2 : 1];
        Number num = (Number) attr.value;

        // The value is narrowed with the accessor for the declared type, so a Long holding
        // 3000000000 under Int32 becomes -1294967296 through intValue.
        switch (attr.type) {
            case Int16:
            case Int32:
            // TimeOfDay shares the int path, so its number must fit in 32 bits.
            case TimeOfDay:
                fields[0] = new IntPoint(id, num.intValue());
                if (attr.stored)
                    fields[1] = new StoredField(id, num.intValue());
                break;

            case Int64:
            // DateTime and Duration share the 64-bit path; a DateTime number here is indexed as
            // given, with no unit conversion.
            case DateTime:
            case Duration:
                fields[0] = new LongPoint(id, num.longValue());
                if (attr.stored)
                    fields[1] = new StoredField(id, num.longValue());
                break;

            case Float32:
                fields[0] = new FloatPoint(id, num.floatValue());
                if (attr.stored)
                    fields[1] = new StoredField(id, num.floatValue());
                break;

            // The point is indexed as an int, but the stored copy is a one-byte array from
            // byteValue, which keeps only the low 8 bits.
            case Byte:
                fields[0] = new IntPoint(id, num.intValue());
                if (attr.stored) {
                    byte[] b = new byte[1];
                    b[0] = num.byteValue();
                    fields[1] = new StoredField(id, b);
                }
                break;

            case Float64:
                fields[0] = new DoublePoint(id, num.doubleValue());
                if (attr.stored)
                    fields[1] = new StoredField(id, num.doubleValue());
                break;

            // Any declared type outside the listed cases, such as a text type, is rejected with
            // the type named in the message.
            default:
                throw new ConvertException("Unsupported attribute type '" + attr.type + "' for number.");
        }

        return fields;
    }

}
