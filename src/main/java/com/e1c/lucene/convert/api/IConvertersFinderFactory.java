package com.e1c.lucene.convert.api;

import com.e1c.base.collection.Enumerable;
import com.e1c.base.collection.IReadList;
import com.e1c.fts.api.core.IFtsIndex;
import com.e1c.fts.api.core.IFtsIndexSchemas;
import com.e1c.meta.Fast;

/**
 * Фабрика для получения соответствующих конвертеров аттрибута или поля .
 */
public interface IConvertersFinderFactory {

    /**
     * Создание конвертеров для аттрибута или поля .
     *
     * @param indices
     *            - Все доступные индексы.
     *
     * @return - Конвертеры.
     */
    @Fast
    IConvertersFinder createConvertersFinder(IReadList<IFtsIndex> indices);

    /**
     * Создание конвертеров для аттрибута или поля .
     *
     * @param indexes
     *            - Все доступные индексы.
     *
     * @return - Конвертеры.
     */
    @Fast
    IConvertersFinder createConvertersFinder(Enumerable<IFtsIndexSchemas> indexes);

    /**
     * Создание конвертеров для аттрибута или поля .
     *
     * @param schemas
     *            - Схемы из одного индекса.
     *
     * @return - Конвертеры.
     */
    @Fast
    IConvertersFinder createConvertersFinder(IFtsIndexSchemas schemas);

}
