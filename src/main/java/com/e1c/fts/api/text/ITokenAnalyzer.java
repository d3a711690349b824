/*
 * Classifies one raw query token into TokenFlags.
 */
package com.e1c.fts.api.text;

public interface ITokenAnalyzer {

	TokenFlags analyseToken(String token);
}
