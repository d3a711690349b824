/*
 * Rebuilds a DateTime attribute from a numeric Lucene field by passing the field's long value to
 * the DateTime constructor.
 */
package com.e1c.lucene.convert.field;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.core.time.DateTime;
import com.e1c.fts.api.model.FtsAttr;
import com.e1c.fts.api.model.FtsAttrId;
import com.e1c.fts.api.model.FtsType;

import org.apache.lucene.index.IndexableField;

public final class ConvertFieldToDateTime extends FieldToFtsAttrConvertAbstract {

    public static final IDirectConvert<IndexableField, FtsAttr> Instance = new ConvertFieldToDateTime();

    private ConvertFieldToDateTime() {
    }

    @Override
    public FtsAttr convert(IndexableField field) {
        String id = field.name();

        Number value = field.numericValue();
        if (value == null) {
            // Text and binary fields return null from numericValue and fail here.
            throw new ConvertException("Value of field " + id + " is not a number!");
        }

        // longValue truncates any fraction, so a float or double field loses its fractional part
        // before it reaches DateTime.
        DateTime dt = new DateTime(value.longValue());
        return FtsAttr.stored(FtsAttrId.parseId(id), dt, FtsType.DateTime);
    }

}
