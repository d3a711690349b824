/*
 * Base for every converter here from an FtsAttr to a Field array, reporting those two classes as
 * its origin and target types.
 */
package com.e1c.lucene.convert.field;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.fts.api.model.FtsAttr;

import org.apache.lucene.document.Field;

public abstract class FtsAttrToFieldConvertAbstract implements IDirectConvert<FtsAttr, Field[]> {

    @Override
    public Class<?> getTargetType() {
        return Field[].class;
    }


    @Override
    public Class<?> getOriginType() {
        return FtsAttr.class;
    }

}
