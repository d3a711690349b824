/*
 * Returns a Lucene field's string value as a Text attribute, using the field name as the attribute
 * id.
 */
package com.e1c.lucene.convert.field;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.fts.api.model.FtsAttr;
import com.e1c.fts.api.model.FtsAttrId;
import com.e1c.fts.api.model.FtsType;

import org.apache.lucene.index.IndexableField;

public final class ConvertFieldToText extends FieldToFtsAttrConvertAbstract {

    public static final IDirectConvert<IndexableField, FtsAttr> Instance = new ConvertFieldToText();

    private ConvertFieldToText() {
    }

    @Override
    public FtsAttr convert(IndexableField field) {
        String id = field.name();

        String value = field.stringValue();
        if (value == null) {
            // Binary and numeric fields have no string value and fail here, not with a null
            // attribute value.
            throw new ConvertException("Value of field " + id + " is not a text!");
        }

        // The type is always Text, even when the field name encodes some other type.
        return FtsAttr.stored(FtsAttrId.parseId(id), value, FtsType.Text);
    }

}
