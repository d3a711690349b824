/*
 * Looks up converters and field names by full attribute id, where that id includes the type. The
 * nested Stub answers every query as if no attribute exists.
 */
package com.e1c.lucene.convert.api;

import com.e1c.base.IKeyValue;

import java.util.Collections;
import java.util.List;

/**
 * Поиск конвертеров и схем по имени аттрибута.
 */
public interface IConvertersFinder {

    /**
     * Найти конвертеры для аттрибута/поля.
     * 
     * @param attrId
     *            - полное имя аттрибута с типом.
     * @return - Найденные конвертеры.
     */
    List<IKeyValue<String, FieldConverters>> findConverters(String attrId);

    /**
     * Получить поля аттрибута, который представлен в виде нескольких полей.
     * 
     * @param attrId
     *            - полное имя аттрибута с типом.
     * @return - Поля аттрибута.
     */
    List<String> attrToFields(String attrId);

    /**
     * Проверить на наличие аттрибута.
     * 
     * @param attrId
     *            - полное имя аттрибута с типом.
     * @return - Есть ли такой аттрибут.
     */
    boolean hasAttr(String attrId);

    /*
     * STUB
     */

    static class Stub implements IConvertersFinder {

	/**
	 * This is the shared stub. It ignores attrId, so even a null id returns empty results instead
	 * of failing.
	 */
	public static final IConvertersFinder Instance = new Stub();

	@Override
	public List<IKeyValue<String, FieldConverters>> findConverters(String attrId) {
	    // Collections.emptyList is immutable, so a caller that adds to the returned list gets an
	    // UnsupportedOperationException.
	    return Collections.emptyList();
	}

	@Override
	public List<String> attrToFields(String attrId) {
	    // This is the same empty list, so code that maps an attribute to its fields produces no
	    // fields at all.
	    return Collections.emptyList();
	}

	@Override
	public boolean hasAttr(String attrId) {
	    // Because of this, the stub never reports an attribute as present, whatever the id.
	    return false;
	}

    }
}
