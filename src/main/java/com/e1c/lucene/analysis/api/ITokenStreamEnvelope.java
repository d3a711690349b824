/*
 * Declares one function that wraps a TokenStream in another and also receives a field name.
 */
package com.e1c.lucene.analysis.api;

import org.apache.lucene.analysis.TokenStream;

/**
 * Оболочка группы токенов
 */
@FunctionalInterface
public interface ITokenStreamEnvelope {

	TokenStream envelope(TokenStream token_stream, String filed_name);
}
