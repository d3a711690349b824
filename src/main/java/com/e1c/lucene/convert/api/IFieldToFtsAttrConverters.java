package com.e1c.lucene.convert.api;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.fts.api.model.FtsAttr;
import com.e1c.fts.api.model.FtsType;

import org.apache.lucene.index.IndexableField;

/**
 * Фабрика для получения конвертеров из поля Lucene индекса в аттрибут FTS.
 */
public interface IFieldToFtsAttrConverters {

    /**
     * Получить конвертер.
     *
     * @param type
     *            - тип конвертера.
     *
     * @return - Конвертер.
     */
    IDirectConvert<IndexableField, FtsAttr> getConverter(FtsType type);

}
