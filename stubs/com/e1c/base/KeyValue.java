/*
 * Replacement of the maker's base library com.e1c.base: only the members this project calls.
 * An immutable key and value pair that is also a Map.Entry.
 */
package com.e1c.base;

import java.util.AbstractMap;

public class KeyValue<K, V> extends AbstractMap.SimpleImmutableEntry<K, V> implements IKeyValue<K, V> {

	private static final long serialVersionUID = 1L;

	public KeyValue(K key, V value) {
		super(key, value);
	}

	public static <K, V> KeyValue<K, V> of(K key, V value) {
		return new KeyValue<>(key, value);
	}
}
