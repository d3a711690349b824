/*
 * Indexes any non-null attribute as analysed full text in one TextField, using the value's
 * toString. Null gives an empty array; the store flag follows the attribute's stored flag.
 */
package com.e1c.lucene.convert.field;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.fts.api.model.FtsAttr;
import com.e1c.fts.api.model.FtsAttrId;

import org.apache.lucene.document.Field;
import org.apache.lucene.document.TextField;

public final class ConvertFtsTextToField extends FtsAttrToFieldConvertAbstract {

    /****************************************************************************************************
     * Instances
     ***************************************************************************************************/

    public static final IDirectConvert<FtsAttr, Field[]> Instance = new ConvertFtsTextToField();


    private ConvertFtsTextToField() {
    }


    /****************************************************************************************************
     * Convert
     ***************************************************************************************************/

    @Override
    public Field[] convert(FtsAttr attr) {
        if (attr.value == null)
            return new Field[0];

        String id = FtsAttrId.makeFullName(attr);
        Field[] fields = new Field[1];

        // Because toString is used, a value of any class is accepted and indexed through its
        // string form, so this converter raises no type error.
        fields[0] = new TextField(id, attr.value.toString(), attr.stored ? Field.Store.YES : Field.Store.NO);

        return fields;
    }

}
