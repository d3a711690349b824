/*
 * Maps an attribute holding a BigInteger to a BigIntegerPoint for point queries, named by the
 * attribute's full name. When the attribute is stored, a StoredField with the SortableBytes form
 * of the value is added under the same name. A null value gives an empty array. Every other value
 * type, including other Number types, raises ConvertException.
 */
package com.e1c.lucene.convert.field;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.fts.api.model.FtsAttr;
import com.e1c.fts.api.model.FtsAttrId;
import com.e1c.lucene.query.SortableBytes;

import java.math.BigInteger;

import org.apache.lucene.document.BigIntegerPoint;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StoredField;

public final class ConvertFtsBigIntegerToField extends FtsAttrToFieldConvertAbstract {

    /****************************************************************************************************
     * Instances
     ***************************************************************************************************/

    public static final IDirectConvert<FtsAttr, Field[]> Instance = new ConvertFtsBigIntegerToField();


    private ConvertFtsBigIntegerToField() {
    }


    /****************************************************************************************************
     * Convert
     ***************************************************************************************************/

    @Override
    public Field[] convert(FtsAttr attr) {
        String id = FtsAttrId.makeFullName(attr);

        // Only an exact BigInteger is accepted here; a Long or Integer is not widened and falls
        // through to the exception.
        if (attr.value instanceof BigInteger) {
            BigInteger value = (BigInteger) attr.value;

            // BigIntegerPoint limits the encoded value to a fixed byte width, so a value outside
            // that width fails when the point is built.
            if (!attr.stored)
                return new Field[]{new BigIntegerPoint(id, value)};
            else
                return new Field[]{
                        new BigIntegerPoint(id, value),
                        new StoredField(id, SortableBytes.fromBigInt(value))};

        } else if (attr.value == null)
            return new Field[0];

        else
            throw new ConvertException("Unsupported attribute value class: " + attr.value.getClass().getName());
    }

}
