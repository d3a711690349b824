/*
 * Declares how to get the FieldConverters for an FtsType, throwing FtsNotFoundException when none
 * exists.
 */
package com.e1c.lucene.convert.api;

import com.e1c.fts.api.exception.FtsNotFoundException;
import com.e1c.fts.api.model.FtsType;

public interface IFtsFieldConvertersProvider {

    FieldConverters getConverters(FtsType type) throws FtsNotFoundException;

}
