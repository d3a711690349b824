/*
 * Rebuilds a 16-bit integer attribute from a Lucene field. It takes the numeric value when there
 * is one, and otherwise parses the field's text. The result goes through Calc.toShortExact.
 */
package com.e1c.lucene.convert.field;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.core.math.Calc;
import com.e1c.fts.api.model.FtsAttr;
import com.e1c.fts.api.model.FtsAttrId;
import com.e1c.fts.api.model.FtsType;

import org.apache.lucene.index.IndexableField;

public final class ConvertFieldToInt16 extends FieldToFtsAttrConvertAbstract {

    public static final IDirectConvert<IndexableField, FtsAttr> Instance = new ConvertFieldToInt16();

    private ConvertFieldToInt16() {
    }

    @Override
    public FtsAttr convert(IndexableField field) {
        String id = field.name();

        Number value = field.numericValue();

        // A field with no number falls back to its string form. For example, "123" becomes 123.
        if (value == null) {
            String strNum = field.stringValue();

            try {
                // parseShort also throws NumberFormatException when there is no string value
                // (null) and for text outside -32768..32767. Both cases become a ConvertException.
                value = Short.parseShort(strNum);
            } catch (NumberFormatException e) {
                throw new ConvertException("Value of field " + id + " is not a number!", e);
            }

        }

        try {
            // The value is narrowed to int before toShortExact. Any exception from that call or
            // from parseId is wrapped, together with the origin and target types.
            return FtsAttr.stored(FtsAttrId.parseId(id), Calc.toShortExact(value.intValue()), FtsType.Int16);
        } catch (Exception ex) {
            throw new ConvertException(value, getOriginType(), getTargetType(), ex);
        }
    }

}
