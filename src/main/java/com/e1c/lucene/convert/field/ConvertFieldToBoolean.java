/*
 * Reads a numeric Lucene field as a Boolean attribute, where zero is false and any other value is
 * true.
 */
package com.e1c.lucene.convert.field;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.fts.api.model.FtsAttr;
import com.e1c.fts.api.model.FtsAttrId;
import com.e1c.fts.api.model.FtsType;

import org.apache.lucene.index.IndexableField;

public final class ConvertFieldToBoolean extends FieldToFtsAttrConvertAbstract {

    public static final IDirectConvert<IndexableField, FtsAttr> Instance = new ConvertFieldToBoolean();

    private ConvertFieldToBoolean() {
    }

    @Override
    public FtsAttr convert(IndexableField field) {
        String id = field.name();

        Number value = field.numericValue();
        if (value == null) {
            // A binary or text field has no numericValue and is rejected here.
            throw new ConvertException("Value of field " + id + " is not a number!");
        }

        // The test runs on intValue, so the value is truncated first. For example, 0.7 gives 0 and
        // so false, and the long 4294967296 (2^32) also gives an int of 0 and so false.
        Boolean bool = value.intValue() == 0 ? Boolean.FALSE : Boolean.TRUE;
        return FtsAttr.stored(FtsAttrId.parseId(id), bool, FtsType.Boolean);
    }

}
