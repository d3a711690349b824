/*
 * Base for converters from a Lucene IndexableField back to an FtsAttr, reporting those two classes
 * as its origin and target types.
 */
package com.e1c.lucene.convert.field;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.fts.api.model.FtsAttr;

import org.apache.lucene.index.IndexableField;

public abstract class FieldToFtsAttrConvertAbstract implements IDirectConvert<IndexableField, FtsAttr> {

    @Override
    public Class<?> getTargetType() {
        return FtsAttr.class;
    }


    @Override
    public Class<?> getOriginType() {
        return IndexableField.class;
    }

}
