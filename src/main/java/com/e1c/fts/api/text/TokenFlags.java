/*
 * Kind of a query token as bit flags. Word, Abbr and Number carry the Term bit, so a hasExact(Term)
 * test accepts them; Prefix and Wildcard carry the Pattern bit. Complex (inner dash) and Digits are
 * modifiers added with or.
 */
package com.e1c.fts.api.text;

import com.e1c.base.Flags;

public final class TokenFlags extends Flags<TokenFlags> {

	private static final int TERM = 1;
	private static final int WORD = 1 << 1;
	private static final int ABBR = 1 << 2;
	private static final int NUMBER = 1 << 3;
	private static final int PATTERN = 1 << 4;
	private static final int PREFIX = 1 << 5;
	private static final int WILDCARD = 1 << 6;
	private static final int COMPLEX = 1 << 7;
	private static final int DIGITS = 1 << 8;

	public static final TokenFlags None = new TokenFlags(0);
	public static final TokenFlags Term = new TokenFlags(TERM);
	public static final TokenFlags Word = new TokenFlags(TERM | WORD);
	public static final TokenFlags Abbr = new TokenFlags(TERM | ABBR);
	public static final TokenFlags Number = new TokenFlags(TERM | NUMBER);
	public static final TokenFlags Pattern = new TokenFlags(PATTERN);
	public static final TokenFlags Prefix = new TokenFlags(PATTERN | PREFIX);
	public static final TokenFlags Wildcard = new TokenFlags(PATTERN | WILDCARD);
	public static final TokenFlags Complex = new TokenFlags(COMPLEX);
	public static final TokenFlags Digits = new TokenFlags(DIGITS);

	private TokenFlags(int flags) {
		super(flags);
	}
}
