/*
 * Indexes a date-time attribute as epoch milliseconds in a LongPoint, plus a StoredField of the
 * same long when stored. Accepted inputs are java.util.Date, IDateTime and any Number already
 * taken as a millisecond count. Null gives an empty array, and other types raise ConvertException.
 * Two helpers format dates as second-resolution text through DateTools.
 */
package com.e1c.lucene.convert.field;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.base.time.IDateTime;
import com.e1c.fts.api.model.FtsAttr;
import com.e1c.fts.api.model.FtsAttrId;

import java.util.Date;

import org.apache.lucene.document.DateTools;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.LongPoint;
import org.apache.lucene.document.StoredField;

public final class ConvertFtsDateTimeToField extends FtsAttrToFieldConvertAbstract {

    /****************************************************************************************************
     * Instances
     ***************************************************************************************************/

    public static final IDirectConvert<FtsAttr, Field[]> Instance = new ConvertFtsDateTimeToField();


    private ConvertFtsDateTimeToField() {
    }


    /****************************************************************************************************
     * Convert
     ***************************************************************************************************/

    @Override
    public Field[] convert(FtsAttr attr) {
        String id = FtsAttrId.makeFullName(attr);
        // The size is fixed up front from the stored flag, so each branch fills slot 0 and, only
        // when stored, slot 1.
        Field[] fields = new Field[attr.stored ? 2 : 1];
        Object value = attr.value;

        if (value instanceof Date) {
            Date date = (Date) value;
            fields[0] = new LongPoint(id, date.getTime());
            if (attr.stored)
                fields[1] = new StoredField(id, date.getTime());

        } else if (value instanceof IDateTime) {
            IDateTime date = (IDateTime) value;
            fields[0] = new LongPoint(id, date.toEpochMilli());
            if (attr.stored)
                fields[1] = new StoredField(id, date.toEpochMilli());

        } else if (value instanceof Number) {
            Number num = (Number) value;
            // A Number is read as epoch milliseconds with longValue, so a fractional part is
            // truncated.
            fields[0] = new LongPoint(id, num.longValue());
            if (attr.stored)
                fields[1] = new StoredField(id, num.longValue());

        } else
            if (value == null)
                return new Field[0];
            else
                throw new ConvertException("Unsupported attribute value class: " + value.getClass().getName());

        return fields;
    }


    /**
     * DateTools writes the date in UTC as year through second, e.g. a Date at 2 seconds past the
     * epoch becomes 19700101000002.
     */
    protected static String dateToStr(Date value) {
        return DateTools.dateToString(value, DateTools.Resolution.SECOND);
    }


    /**
     * Treats the long as epoch milliseconds and formats it through dateToStr.
     */
    protected static String longToDateStr(long value) {
        return dateToStr(new Date(value));
    }

}
