/*
 * Turns a decimal-valued attribute into Lucene fields, first widening any supported numeric value
 * to a BigDecimal. The attribute's full name becomes the field name of every field produced. An
 * unstored attribute yields only a BigDecimalPoint for range and exact queries. A stored attribute
 * also gets a StoredField holding the SortableBytes encoding of the same value. A null value
 * yields an empty array, and any non-numeric value raises ConvertException.
 */
package com.e1c.lucene.convert.field;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.fts.api.model.FtsAttr;
import com.e1c.fts.api.model.FtsAttrId;
import com.e1c.lucene.document.BigDecimalPoint;
import com.e1c.lucene.query.SortableBytes;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.apache.lucene.document.Field;
import org.apache.lucene.document.StoredField;

public final class ConvertFtsBigDecimalToField extends FtsAttrToFieldConvertAbstract {

    /****************************************************************************************************
     * Instances
     ***************************************************************************************************/

    public static final IDirectConvert<FtsAttr, Field[]> Instance = new ConvertFtsBigDecimalToField();


    private ConvertFtsBigDecimalToField() {
    }


    /****************************************************************************************************
     * Convert
     ***************************************************************************************************/

    @Override
    public Field[] convert(FtsAttr attr) {
        String id = FtsAttrId.makeFullName(attr);
        BigDecimal value;

        // Order matters: BigDecimal is tested before the general Number branch so it is used as
        // is, and BigInteger is tested before the fallback so it is not narrowed by longValue.
        if (attr.value instanceof BigDecimal)
            value = (BigDecimal) attr.value;
        else if (attr.value instanceof Number) {
            if (attr.value instanceof BigInteger)
                value = new BigDecimal((BigInteger) attr.value);
            else if (attr.value instanceof Double)
                value = BigDecimal.valueOf((double) attr.value);
            else if (attr.value instanceof Float)
                value = BigDecimal.valueOf((float) attr.value);
            else
                value = BigDecimal.valueOf(((Number) attr.value).longValue());

        } else if (attr.value == null)
            return new Field[0];

        else
            throw new ConvertException("Unsupported attribute value class: " + attr.value.getClass().getName());

        // Both fields share one name so the point and the stored copy describe the same attribute.
        if (!attr.stored)
            return new Field[]{new BigDecimalPoint(id, value)};
        else
            return new Field[]{
                    new BigDecimalPoint(id, value),
                    new StoredField(id, SortableBytes.fromBigDecimal(value))};
    }

}
