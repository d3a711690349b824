/*
 * Rebuilds a BigDecimal attribute from a binary Lucene field. BigDecimalPoint decodes the bytes,
 * and the field name is parsed into the attribute id.
 */
package com.e1c.lucene.convert.field;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.fts.api.model.FtsAttr;
import com.e1c.fts.api.model.FtsAttrId;
import com.e1c.fts.api.model.FtsType;
import com.e1c.lucene.document.BigDecimalPoint;

import java.math.BigDecimal;

import org.apache.lucene.index.IndexableField;
import org.apache.lucene.util.BytesRef;

public final class ConvertFieldToBigDecimal extends FieldToFtsAttrConvertAbstract {

    public static final IDirectConvert<IndexableField, FtsAttr> Instance = new ConvertFieldToBigDecimal();

    private ConvertFieldToBigDecimal() {
    }

    @Override
    public FtsAttr convert(IndexableField field) {
        String id = field.name();

        BytesRef value = field.binaryValue();
        if (value == null) {
            // Non-binary fields, such as numeric or string ones, have no binaryValue and end here.
            throw new ConvertException("Value of field " + id + " is not a binary data!");
        }

        // The bytes must be in the encoding BigDecimalPoint expects. A decoding error is not
        // wrapped here, so it propagates as thrown.
        BigDecimal bd = BigDecimalPoint.toBigDecimal(value);

        // The type is fixed to BigDecimal, whatever type the field name may carry.
        return FtsAttr.stored(FtsAttrId.parseId(id), bd, FtsType.BigDecimal);
    }

}
