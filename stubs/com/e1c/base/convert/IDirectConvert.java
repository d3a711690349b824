/*
 * Replacement of the maker's base library com.e1c.base: a one-way converter of a value of the
 * origin type to a value of the target type.
 */
package com.e1c.base.convert;

public interface IDirectConvert<TFrom, TTo> {

    Class<?> getOriginType();

    Class<?> getTargetType();

    TTo convert(TFrom value);
}
