/*
 * One query token: its text, its TokenFlags and the characters just before (behind) and after
 * (ahead) it in the source phrase. An empty text marks a gap. toString gives the text, so token
 * lists can be passed where term texts are read.
 */
package com.e1c.fts.api.text;

public class CommonToken {

	public final char behind;
	public final String token;
	public final char ahead;
	public final TokenFlags flags;

	public CommonToken(char behind, String token, char ahead, TokenFlags flags) {
		this.behind = behind;
		this.token = token;
		this.ahead = ahead;
		this.flags = flags;
	}

	/** A token standing alone, with spaces as neighbours. */
	public CommonToken(String token, TokenFlags flags) {
		this(' ', token, ' ', flags);
	}

	public boolean isEmpty() {
		return token.isEmpty();
	}

	@Override
	public String toString() {
		return token;
	}
}
