/*
 * Supplies, for each FtsType, a converter from an FtsAttr to the Lucene fields that represent it;
 * a type without a converter may raise FtsNotFoundException.
 */
package com.e1c.lucene.convert.api;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.fts.api.exception.FtsNotFoundException;
import com.e1c.fts.api.model.FtsAttr;
import com.e1c.fts.api.model.FtsType;

import org.apache.lucene.document.Field;

public interface IFtsAttrToFieldConverters {

    IDirectConvert<FtsAttr, Field[]> getConverter(FtsType type) throws FtsNotFoundException;

}
