/*
 * Maps an attribute id to the typed field names and converter sets stored for it. findConverters,
 * attrToFields and hasAttr first treat the fixed names in isStdField apart. For other ids they ask
 * getTypesForAttr for the union of types that all registered schemas give the attribute. That
 * union is computed once per id and kept in typesForAttr for the life of the instance, so later
 * schema changes are not seen for ids already looked up.
 */
package com.e1c.lucene.convert;

import com.e1c.base.IKeyValue;
import com.e1c.base.KeyValue;
import com.e1c.base.collection.Enumerable;
import com.e1c.core.collection.En;
import com.e1c.fts.api.core.IFtsIndexSchemas;
import com.e1c.fts.api.model.FtsAttrId;
import com.e1c.fts.api.model.FtsType;
import com.e1c.lucene.convert.api.FieldConverters;
import com.e1c.lucene.convert.api.IConvertersFinder;
import com.e1c.lucene.convert.api.IFtsFieldConvertersProvider;
import com.e1c.meta.Fast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Supplier;

/**
 * Находит текущие конвертеры отдельно для типов в зависимости от схем индексов
 * и создает соотвествующие поля
 *
 * @see IFtsFieldConvertersProvider
 */
public class ConvertersFinder
    implements IConvertersFinder
{
    /**
     * Текущие все конвертеры
     */
    protected final Supplier<IFtsFieldConvertersProvider> converters;

    /**
     * Все зарегистрированные схемы
     */
    protected final Enumerable<IFtsIndexSchemas> schemas;

    /**
     * Основной набор всех атрибутов сколько типов имеют
     */
    protected final ConcurrentMap<String, Set<FtsType>> typesForAttr = new ConcurrentHashMap<>();

    /**
     * Конструктор
     *
     * @param converters все конвертера
     * @param schemas    все схемы или основная
     */
    @Fast
    public ConvertersFinder(Supplier<IFtsFieldConvertersProvider> converters,
                            Enumerable<IFtsIndexSchemas> schemas)
    {
        this.converters = Objects.requireNonNull(converters);
        this.schemas = Objects.requireNonNull(schemas);
    }

    public ConvertersFinder(
        Supplier<IFtsFieldConvertersProvider> converters,
        IFtsIndexSchemas schemas)
    {
        // requireNonNull sits inside the lambda, so a null schemas argument fails on the first
        // enumeration, not at construction; every call of the lambda wraps the schema in a new
        // one-element array.
        this(converters, () -> En.fromArray(new IFtsIndexSchemas[] { Objects.requireNonNull(schemas) }));
    }

    @Override
    public List<IKeyValue<String, FieldConverters>> findConverters(String attrId)
    {
        if (isStdField(attrId))
            return Collections.emptyList();

        // A fresh enumeration is passed on each call, but it is only read when the id is not
        // cached yet.
        Set<FtsType> types = getTypesForAttr(attrId, schemas.getEnumeration());
        if (types.isEmpty())
            return Collections.emptyList();

        // The provider is fetched only after the empty check, once per call, and is used for every
        // type.
        IFtsFieldConvertersProvider provider = converters.get();

        List<IKeyValue<String, FieldConverters>> result = new ArrayList<>(types.size());
        // An EnumSet iterates in enum declaration order, so the entries come out in a fixed order
        // for a given set of types.
        for (FtsType type : types)
        {
            var fieldId = FtsAttrId.makeFullName(attrId, type);
            result.add(KeyValue.of(fieldId, provider.getConverters(type)));
        }

        return result;
    }

    @Override
    public List<String> attrToFields(String attrId)
    {
        if (isStdField(attrId))
            return Collections.singletonList(attrId);

        Set<FtsType> types = getTypesForAttr(attrId, schemas.getEnumeration());
        if (types.isEmpty())
        {
            // When no schema knows the id, the bare id is returned as the only field, in a mutable
            // list, unlike the standard-field case.
            List<String> result = new ArrayList<>(1);
            result.add(attrId);
            return result;
        }

        List<String> result = new ArrayList<>(types.size());
        for (FtsType type : types)
        {
            var fieldId = FtsAttrId.makeFullName(attrId, type);
            result.add(fieldId);
        }

        return result;
    }

    @Override
    public boolean hasAttr(String attrId)
    {
        // Standard fields report false here even though attrToFields returns them as fields.
        if (isStdField(attrId))
            return false;

        var types = getTypesForAttr(attrId, schemas.getEnumeration());
        return !types.isEmpty();
    }

    protected Set<FtsType> getTypesForAttr(String attrId, Enumeration<IFtsIndexSchemas> schemas)
    {
        // For a given key, ConcurrentHashMap runs this lambda atomically, and a stored result is
        // not recomputed. An empty set is cached as well, and if a schema throws, nothing is
        // stored. Types listed by several schemas merge into one set.
        final var result = typesForAttr.computeIfAbsent(attrId, attr ->
        {
            var types = EnumSet.noneOf(FtsType.class);

            // все схемы складываем вместе
            while (schemas.hasMoreElements())
            {
                IFtsIndexSchemas sch = schemas.nextElement();

                FtsType[] schTypes = sch.getAttrTypes(attr);
                for (FtsType t : schTypes)
                    types.add(t);
            }

            return types;
        });

        return result;
    }

    /**
     * Стандартные поля не суффиксуем
     *
     * @param attrId исходный идентификатор
     * @return системное поле или нет
     */
    protected static boolean isStdField(String attrId)
    {
        // A null attrId makes the string switch throw NullPointerException.
        switch (attrId)
        {
        case "content":
        case "title":
        case "tags":
            return true;
        }
        return false;
    }
}
