/*
 * Replacement of the maker's base library com.e1c.core.collection: only the members this project
 * calls. Enumeration properties that know nothing; subclasses override what they do know.
 */
package com.e1c.core.collection;

import com.e1c.base.collection.IEnumerationProps;
import com.e1c.base.collection.IKnownSize;

public class NullEnumerationProps<T> implements IEnumerationProps<T> {

	@Override
	public IKnownSize asKnownSize() {
		return null;
	}
}
