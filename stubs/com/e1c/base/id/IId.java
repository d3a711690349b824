/*
 * Replacement of the maker's base library com.e1c.base.id: only the members this project calls.
 * Marker of identifier objects, compared by value through equals and hashCode.
 */
package com.e1c.base.id;

public interface IId {
}
