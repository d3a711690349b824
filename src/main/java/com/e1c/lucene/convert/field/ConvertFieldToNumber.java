/*
 * Rebuilds a numeric attribute whose type is encoded in the field name. The Number returned by
 * Lucene is passed on unchanged.
 */
package com.e1c.lucene.convert.field;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.fts.api.model.FtsAttr;
import com.e1c.fts.api.model.FtsAttrId;
import com.e1c.fts.api.model.FtsType;

import org.apache.lucene.index.IndexableField;

public final class ConvertFieldToNumber extends FieldToFtsAttrConvertAbstract {

    public static final IDirectConvert<IndexableField, FtsAttr> Instance = new ConvertFieldToNumber();

    private ConvertFieldToNumber() {
    }

    @Override
    public FtsAttr convert(IndexableField field) {
        String name = field.name();

        Number value = field.numericValue();
        if (value == null) {
            // Only fields with a numeric value can be handled; text and binary fields stop here.
            throw new ConvertException("Value of field " + name + " is not a number!");
        }

        // parse yields both the id and the type. Unlike the fixed-type converters, the result's
        // type comes entirely from the name.
        FtsAttrId attr = FtsAttrId.parse(name);
        // A name that carries no known type cannot give a typed attribute, so it is rejected along
        // with its value.
        if (attr.type == FtsType.Unknown) {
            throw new ConvertException("Field " + name + " + has unknown type. Value: " + value);
        }

        return FtsAttr.stored(attr.id, value, attr.type);
    }

}
