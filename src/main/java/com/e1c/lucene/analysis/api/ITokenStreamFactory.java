/*
 * Declares one function that builds a new TokenStream on top of a given one.
 */
package com.e1c.lucene.analysis.api;

import org.apache.lucene.analysis.TokenStream;

/**
 * Оболочка группы токенов
 */
@FunctionalInterface
public interface ITokenStreamFactory {

	TokenStream create(TokenStream token_stream);
}
