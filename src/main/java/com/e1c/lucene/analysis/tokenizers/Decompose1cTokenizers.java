/*
 * Splits text into typed tokens and splits those tokens into smaller parts. The scanner from
 * getTokenScanner first skips punctuation with parseOverChars. It then tries the parsers in a
 * fixed order: URL-encoded pair, word, number, GUID, long hex run, code. Each parser takes (text,
 * start, end) and returns a matched length, or 0, without keeping state. The scanner's only state
 * is its next position, which each nextToken call resumes from. The part parsers (word, code,
 * number and GUID parts) return negative values for separators and are wrapped by factories in
 * SimpleParserAsTokenScanner, using the same type values as the main scanner.
 */
package com.e1c.lucene.analysis.tokenizers;

import com.e1c.base.text.parsers.ISimpleParser;
import com.e1c.core.text.CountWhile;
import com.e1c.core.text.Regexes;
import com.e1c.core.text.Str;

public class Decompose1cTokenizers {

	/**
	 * The method reference binds to the ranged getTokenScanner overload, so each scanner covers
	 * the start and end the factory is given.
	 */
	public static ITokenScannerFactory getTokenScannerFactory() {
		return Decompose1cTokenizers::getTokenScanner;
	}

	public static ITokenScanner getTokenScanner(CharSequence text) {
		return getTokenScanner(text, 0, text.length());
	}

	public static ITokenScanner getTokenScanner(CharSequence text, int start, int end) {
		return new ITokenScanner() {
			int next = start;
			int prev = start;

			@Override
			public FoundToken nextToken() {
				while (true) {
					int n;

					// Punctuation and spaces are skipped first, but parseOverChars leaves a '.',
					// ',', '_', '#' or '№' that touches a letter or digit in place, so a parser
					// below can include it, as in ".5" or "#tag".
					n = parseOverChars(text, next, end);
					if (n > 0) {
						prev = next;
						next += n;
					}

					// Once only skipped characters remain, an empty token at end is returned, and
					// later calls return it again because next stays at or past end.
					if (next >= end) {
						return FoundToken.empty(text, end);
					}

					// The first parser with a nonzero length wins, so a span that both parseWord
					// and parseCode accept is typed as a word; reordering these blocks changes
					// token types.
					n = parseUrlEncoded(text, next, end);
					if (n > 0) {
						prev = next;
						next += n;
						return new FoundToken(text, prev, next, 131072, 1);
					}

					n = parseWord(text, next, end);
					if (n > 0) {
						prev = next;
						next += n;
						FoundToken t = new FoundToken(text, prev, next, 196608, 1);
						// Only words of 2 to 5 characters that are all uppercase get bit 2 added
						// to their type, so "USA" is flagged while "Usa" and "A" are not.
						if (isAbbreviation(t, 2, 5)) {
							t.type |= 2;
						}
						return t;
					}

					n = parseNumber(text, next, end);
					if (n > 0) {
						prev = next;
						next += n;
						return new FoundToken(text, prev, next, 262146, 1);
					}

					n = parseGuid(text, next, end);
					if (n > 0) {
						prev = next;
						next += n;
						return new FoundToken(text, prev, next, 327682, 1);
					}

					n = parseLongHex(text, next, end);
					if (n > 0) {
						prev = next;
						next += n;
						return new FoundToken(text, prev, next, 393218, 1);
					}

					n = parseCode(text, next, end);
					if (n > 0) {
						prev = next;
						next += n;
						return new FoundToken(text, prev, next, 458754, 1);
					}

					// No parser accepted this position, so one character is dropped and the loop
					// retries; this keeps the loop advancing until end.
					next += 1;
				}
			}
		};
	}

	/**
	 * Both length bounds are inclusive, and every character must pass Character.isUpperCase, so a
	 * digit or a leading '#' makes the result false.
	 */
	public static boolean isAbbreviation(FoundToken token, int minLen, int maxLen) {
		int len = token.length();
		if (len > maxLen || len < minLen) return false;
		for (int i = token.start; i < token.end; ++i) {
			if (!Character.isUpperCase(token.text.charAt(i))) return false;
		}
		return true;
	}

	/**
	 * Returns how many characters to skip before a possible token. Characters that are not letters
	 * or digits are skipped, except that a '_', '#', '.', ',' or '№' is kept when it is last or is
	 * followed by a letter, digit, '_' or '#'. Trace "  ..5": both spaces are skipped, and the
	 * first '.' is passed because a '.' follows. The '.' at index 3 sees '5' and steps back,
	 * giving 3 and leaving ".5".
	 */
	public static int parseOverChars(CharSequence text, int start, int end) {
		int cur = start;
		while (cur < end) {
			char c = text.charAt(cur);
			if (Character.isLetterOrDigit(c)) {
				break;
			} else if (c == '_' || c == '#' || c == '.' || c == ',' || c == '№') {
				// A marker at the end of the range is given back, so the returned length excludes
				// it.
				if (++cur >= end) {
					cur -= 1;
					break;
				} else {
					c = text.charAt(cur);
					if (Character.isWhitespace(c)) {
						cur += 1;
						continue;
					} else if (Character.isLetterOrDigit(c)) {
						cur -= 1;
						break;
					} else if (c == '.' || c == ',') {
						// cur already points at the following '.' or ',', so the loop re-examines
						// it as the new marker; in a run like "..," only the last one before a
						// token survives.
						continue;
					} else if (c == '_' || c == '#') {
						// A following '_' or '#' stops the skip at the first marker, so both
						// characters stay for the parsers.
						cur -= 1;
						break;
					} else {
						cur += 1;
						continue;
					}
				}
			} else {
				cur += 1;
			}
		}
		return cur - start;
	}

	/**
	 * Matches exactly two hex digits right after a '%' and returns 2; a third hex digit, as in
	 * "%20a", or a position at text start gives 0. The '%' itself is skipped earlier by
	 * parseOverChars as ordinary punctuation.
	 */
	public static int parseUrlEncoded(CharSequence text, int start, int end) {
		if (start == 0) return 0;
		if ((end - start) < 2) return 0;

		char p = text.charAt(start - 1);
		if (p != '%') {
			return 0;
		}

		// Counting up to three characters lets the n != 2 test see whether the hex run is longer
		// than two.
		int n = CountWhile.isHex(text, start, Math.min(end, start + 3));
		if (n != 2) return 0;

		return n;
	}

	/**
	 * Accepts a run of at least 32 hex digits, capped at 3000 characters in total. All of the
	 * first 32 positions are checked before the run is extended. The run is rejected when a letter
	 * or digit follows it, or when a '.' or '_' follows it and is itself followed by a letter or
	 * digit.
	 */
	public static int parseLongHex(CharSequence text, int start, int end) {
		int len = end - start;
		if (len < 32) return 0;

		if (!Str.isHex(text.charAt(start))) return 0;
		if (!Str.isHex(text.charAt(start + 1))) return 0;
		if (!Str.isHex(text.charAt(start + 2))) return 0;
		if (!Str.isHex(text.charAt(start + 3))) return 0;
		if (!Str.isHex(text.charAt(start + 20))) return 0;
		if (!Str.isHex(text.charAt(start + 21))) return 0;
		if (!Str.isHex(text.charAt(start + 22))) return 0;
		if (!Str.isHex(text.charAt(start + 23))) return 0;
		if (!Str.isHex(text.charAt(start + 4))) return 0;
		if (!Str.isHex(text.charAt(start + 5))) return 0;
		if (!Str.isHex(text.charAt(start + 6))) return 0;
		if (!Str.isHex(text.charAt(start + 7))) return 0;
		if (!Str.isHex(text.charAt(start + 16))) return 0;
		if (!Str.isHex(text.charAt(start + 17))) return 0;
		if (!Str.isHex(text.charAt(start + 18))) return 0;
		if (!Str.isHex(text.charAt(start + 19))) return 0;
		if (!Str.isHex(text.charAt(start + 12))) return 0;
		if (!Str.isHex(text.charAt(start + 13))) return 0;
		if (!Str.isHex(text.charAt(start + 14))) return 0;
		if (!Str.isHex(text.charAt(start + 15))) return 0;
		if (!Str.isHex(text.charAt(start + 8))) return 0;
		if (!Str.isHex(text.charAt(start + 9))) return 0;
		if (!Str.isHex(text.charAt(start + 10))) return 0;
		if (!Str.isHex(text.charAt(start + 11))) return 0;
		if (!Str.isHex(text.charAt(start + 28))) return 0;
		if (!Str.isHex(text.charAt(start + 29))) return 0;
		if (!Str.isHex(text.charAt(start + 30))) return 0;
		if (!Str.isHex(text.charAt(start + 31))) return 0;
		if (!Str.isHex(text.charAt(start + 24))) return 0;
		if (!Str.isHex(text.charAt(start + 25))) return 0;
		if (!Str.isHex(text.charAt(start + 26))) return 0;
		if (!Str.isHex(text.charAt(start + 27))) return 0;

		int cur = start + 32;
		cur += CountWhile.isHex(text, cur, Math.min(end, cur + 3000 - 32));
		int n = cur - start;
		// A run that reaches the cap is returned as is, without looking at the character after it.
		if (n >= 3000) return n;
		if (cur >= end) return n;

		char c = text.charAt(cur);
		if (Character.isLetterOrDigit(c)) return 0;
		// The '.' or '_' is only looked past; n never includes it.
		if (c == '.' || c == '_') {
			++cur;
			if (cur >= end) return n;
			c = text.charAt(cur);
			if (Character.isLetterOrDigit(c)) return 0;
		}

		return n;
	}

	/**
	 * Matches an identifier-like code with an optional '#' or '№' prefix, then up to 100 tails,
	 * each led by ',' or '.'. A separator is accepted when the next character is a digit and the
	 * one before the separator is not a letter. It is also accepted when the next character is a
	 * letter and the one before is not a digit. So "abc.def" gives 7, while in "ab.12" the '.'
	 * ends the match at 2.
	 */
	public static int parseCode(CharSequence text, int start, int end) {
		int cur = start;
		if (cur >= end) return 0;
		char c = text.charAt(cur);
		if (c == '#' || c == '№') {
			++cur;
		}

		int n = CountWhile.isIdentifierChar(text, cur, Math.min(end, cur + 300));
		// A lone prefix with nothing after it is not a code.
		if (n == 0) return 0;

		cur += n;
		int nTails = 0;
		while (cur < end && nTails < 100) {
			c = text.charAt(cur);
			if (c != ',' && c != '.') {
				break;
			}
			char pc = text.charAt(cur - 1);
			++cur;
			// A separator at the end of the range is not included.
			if (cur >= end) {
				--cur;
				break;
			}
			char nc = Str.charAt(text, cur);
			boolean ok = false;;
			if (Character.isDigit(nc)) {
				ok = !Character.isLetter(pc);
			} else if (Character.isLetter(nc)) {
				ok = !Character.isDigit(pc);
			}
			if (!ok) {
				--cur;
				break;
			}

			// Steps over the first tail character, already checked as nc, then counts up to 100
			// more identifier characters.
			++cur;
			n = CountWhile.isIdentifierChar(text, cur, Math.min(end, cur + 100));
			cur += n;

			++nTails;
		}

		return cur - start;
	}

	/**
	 * Rejects a start whose previous character is a letter, digit, '_' or '.', so digits inside
	 * words or after a dot are not numbers. The states then read an optional leading separator, up
	 * to 500 integer digits, an optional ',' or '.' with fraction digits, and finally an exponent
	 * or '%' check. For example, "1,5" gives 3 and "50%" gives 3 with the '%' included.
	 */
	public static int parseNumber(CharSequence text, int start, int end) {
		int cur = start;

		char c = Str.charAt(text, start - 1);
		if (Character.isLetterOrDigit(c) || c == '_' || c == '.') {
			return 0;
		}

		final int stateIntegerStart = 0;
		final int stateIntegerEnd = 1;
		final int stateFractionStart = 2;
		final int stateFractionEnd = 3;
		final int stateExponent = 4;

		int state = stateIntegerStart;
		int n = 0;
		while (cur < end) {
			c = text.charAt(cur);

			if (state == stateIntegerStart) {
				// A leading separator jumps straight to the fraction digits, so ".5" parses with
				// length 2 when the character before it is allowed; one at the very end is no number.
				if (c == ',' || c == '.') {
					if (++cur >= end) return 0;
					state = stateFractionEnd;
					continue;
				}
				state = stateIntegerEnd;
				continue;
			} else if (state == stateIntegerEnd) {
				n = CountWhile.isDigit(text, cur, Math.min(end, cur + 500));
				if (n == 0) return 0;
				cur += n;
				state = stateFractionStart;
				continue;
			} else if (state == stateFractionStart) {
				if (c == ',' || c == '.') {
					++cur;
					state = stateFractionEnd;
					// A separator at the very end is given back, so "12." at range end yields 2.
					if (cur < end) {
						continue;
					}
					--cur;
				} else {
					state = stateExponent;
					continue;
				}
			} else if (state == stateFractionEnd) {
				n = CountWhile.isDigit(text, cur, Math.min(end, cur + 500));
				if (n != 0) {
					cur += n;
					state = stateExponent;
					continue;
				}
				// A separator with no digits after it is given back; the check below then looks
				// past it.
				--cur;
			} else if (state == stateExponent) {
				if (c == 'E' || c == 'e') {
					c = Str.charAt(text, cur + 1);
					if (c == '+' || c == '-') {
						n = CountWhile.isDigit(text, cur + 2, Math.min(end, cur + 2 + 50));
						if (n > 0) {
							c = Str.charAt(text, cur + 2 + n);
							if (!Character.isLetterOrDigit(c)) {
								if (c != '_' && c != '-') {
									cur += 2 + n;
								}
								break;
							}
						}
					}
				} else if (c == '%') {
					cur += 1;
				}
			}

			break;
		}

		// The character after the number must not be a letter, digit or '_'; after '@', '.' or ','
		// the next character is tested instead. So "12a" and "12.b" give 0, while "12. " gives 2.
		if (cur < end) {
			c = text.charAt(cur);
			if (c == '@' || c == '.' || c == ',') {
				c = Str.charAt(text, cur + 1);
			}

			if (Character.isLetterOrDigit(c) || c == '_') {
				return 0;
			}
		}

		return cur - start;
	}

	/**
	 * Matches a 36-character GUID in 8-4-4-4-12 hex groups and returns 36. The characters before
	 * and after it must not be letters, digits or '_'. The dash checks at offsets 8, 13 and 23
	 * reject most spans before any hex counting.
	 */
	public static int parseGuid(CharSequence text, int start, int end) {
		int len = end - start;
		if (len < 36) return 0;

		char c = start > 0 ? text.charAt(start - 1) : 0;
		if (Character.isLetterOrDigit(c) || c == '_') return 0;

		c = text.charAt(start + 8);
		if (c != '-') return 0;
		c = text.charAt(start + 23);
		if (c != '-') return 0;
		c = text.charAt(start + 13);
		if (c != '-') return 0;

		c = Str.charAt(text, start + 36);
		if (Character.isLetterOrDigit(c) || c == '_') return 0;

		// 8-4-4-4-12
		int cur = start;
		int nh = CountWhile.isHex(text, cur, Math.min(end, cur + 8));
		if (nh != 8) return 0;
		cur += 8;

		if (cur >= end) return 0;
		c = Str.charAt(text, cur);
		if (c != '-') return 0;
		cur += 1;

		nh = CountWhile.isHex(text, cur, Math.min(end, cur + 4));
		if (nh != 4) return 0;
		cur += 4;

		if (cur >= end) return 0;
		c = Str.charAt(text, cur);
		if (c != '-') return 0;
		cur += 1;

		nh = CountWhile.isHex(text, cur, Math.min(end, cur + 4));
		if (nh != 4) return 0;
		cur += 4;

		if (cur >= end) return 0;
		c = Str.charAt(text, cur);
		if (c != '-') return 0;
		cur += 1;

		nh = CountWhile.isHex(text, cur, Math.min(end, cur + 4));
		if (nh != 4) return 0;
		cur += 4;

		if (cur >= end) return 0;
		c = Str.charAt(text, cur);
		if (c != '-') return 0;
		cur += 1;

		nh = CountWhile.isHex(text, cur, Math.min(end, cur + 12));
		if (nh != 12) return 0;
		cur += 12;

		return cur - start;
	}

	/**
	 * Matches an optional '#', a letter, the rest of the letter run (up to 300 letters), and
	 * further letter runs joined by '.', apostrophes or '_'. Fails when a letter, digit or '_'
	 * precedes the match or follows it, including right after a trailing '.', '@' or '#'. For
	 * example, "O'Neil" gives 6 and "word_1" gives 0.
	 */
	public static int parseWord(CharSequence text, int start, int end) {
		final int stateWordPart = 0;
		final int stateWordPartDelimiter = 1;
		final int stateNumber = 2;

		int cur = start;
		if (cur >= end) return 0;

		char c = text.charAt(cur);
		if (c == '#') {
			++cur;
			if (cur == end) {
				return 0;
			}
			c = text.charAt(cur);
		}

		if (!Character.isLetter(c)) return 0;
		cur += 1;

		// The previous-character test uses start, so for "#tag" it checks the character before the
		// '#'.
		if (start > 0) {
			c = text.charAt(start - 1);
			if (Character.isLetterOrDigit(c) || c == '_') {
				return 0;
			}
		}

		cur += CountWhile.isLetter(text, cur, Math.min(end, cur + 300));
		int state = stateWordPart;
		while (cur < end) {
			c = text.charAt(cur);

			if (state == stateWordPart) {
				if (c == '.' || c == '\'' || c == '‘' || c == '’' || c == '_') {
					++cur;
					state = stateWordPartDelimiter;
					if (cur >= end) {
						// A delimiter at the very end is kept only if it is '_', or a '.' after
						// exactly one letter; otherwise it is given back.
						if (c == '_' || (c == '.' && CountWhile.Rev.isLetter(text, cur - 2, 2) == 1)) {
							// хвост
						} else {
							// голова
							--cur;
						}
					} else {
						continue;
					}
				}
			} else if (state == stateWordPartDelimiter) {
				if (Character.isLetter(c)) {
					cur += 1 + CountWhile.isLetter(text, cur + 1, Math.min(end, cur + 301));
					state = stateWordPart;
					continue;
				} else {
					// After a delimiter with no letter following, cur steps back onto the
					// delimiter and the number state decides whether it belongs to the word.
					--cur;
					state = stateNumber;
					continue;
				}
			} else if (state == stateNumber) {
				// A '_' is always kept, but a '.' is kept only when CountWhile.Rev.isLetter counts
				// exactly one letter before it, so "A. Smith" yields "A.".
				if (c == '_') {
					++cur;
				} else if (c == '.') {
					if (CountWhile.Rev.isLetter(text, cur - 1, 2) == 1) {
						++cur;
					}
				}
			}

			break;
		}

		if (cur >= end) {
			return cur - start;
		}
		c = text.charAt(cur);
		if (Character.isLetterOrDigit(c) || c == '_') {
			return 0;
		} else if (c == '.' || c == '@' || c == '#') {
			c = Str.charAt(text, cur + 1);
			if (Character.isLetterOrDigit(c) || c == '_') {
				return 0;
			}
		}

		return cur - start;
	}

	/**
	 * Splits word text into parts, returning -1 for a leading '.', '_' or '#'. A letter run joined
	 * by apostrophes stays whole when '_' or '.' precedes or follows it; otherwise camel case
	 * splits it. "XMLParser" gives "XML", "Parser" gives 6, and "getValue" gives "get". An
	 * all-caps word falls through to its whole letter run.
	 */
	public static int parseWordPart(CharSequence text, int start, int end) {
		if (start >= end) return 0;

		char fc = Str.charAt(text, start);
		if (fc == '.' || fc == '_' || fc == '#') {
			return -1;
		}

		char c = Str.charAt(text, start - 1);

		int nSimplePart = parseWordPart_simple(text, start, end);
		if ((c == '_' || c == '.') && nSimplePart > 0) {
			return nSimplePart;
		}

		if (nSimplePart > 0) {
			c = Str.charAt(text, start + nSimplePart);
			if (c == '_' || c == '.')return nSimplePart;
		}

		int n;

		if (Regexes.isChar_pLu(fc)) {
			// n counts the capitals after fc, so start+n+1 is the first character after the whole
			// run. Returning n leaves the last capital for the next part; for "XMLParser" n is 3
			// and 'a' follows, so the result is 3.
			n = CountWhile.isUpperCaseLetter(text, start + 1, end);
			if (n > 0) {
				c = Str.charAt(text, start + n + 1);
				if (Regexes.isChar_pLl(c)) {
					return n;
				}
			}
		}

		if (Regexes.isChar_pLu(fc)) {
			n = parseWordPart_lowerCaseWord(text, start + 1, end);
			if (n > 0) {
				return n + 1;
			}
		}

		if (Regexes.isChar_pLl(fc)) {
			n = parseWordPart_lowerCaseWord(text, start + 1, end);
			return n + 1;
		}

		if (nSimplePart > 0) {
			int cur = start + nSimplePart;
			if (cur < end) {
				c = Str.charAt(text, cur);
				if (c == '.') {
					nSimplePart += 1;
				}
			}
			return nSimplePart;
		}

		return 0;
	}

	/**
	 * Counts a lowercase run plus apostrophe-joined lowercase runs, as in "don't"; an apostrophe
	 * not followed by a lowercase letter is left out, and a non-lowercase start gives 0.
	 */
	public static int parseWordPart_lowerCaseWord(CharSequence text, int start, int end) {
		int n = CountWhile.isLowerCaseLetter(text, start, end);
		if (n == 0) return 0;

		int cur = start + n;

		while (cur < end) {
			char c = text.charAt(cur);
			if (c == '\'' || c == '‘' || c == '’') {
				++cur;
				n = CountWhile.isLowerCaseLetter(text, cur, end);
				if (n <= 0) {
					--cur;
					break;
				}
				cur += n;
			} else {
				break;
			}
		}

		return cur - start;
	}

	/**
	 * Works like parseWordPart_lowerCaseWord, but accepts letters of either case.
	 */
	public static int parseWordPart_simple(CharSequence text, int start, int end) {
		int n = CountWhile.isLetter(text, start, end);
		if (n == 0) return 0;

		int cur = start + n;

		while (cur < end) {
			char c = text.charAt(cur);
			if (c == '\'' || c == '‘' || c == '’') {
				++cur;
				n = CountWhile.isLetter(text, cur, end);
				if (n <= 0) {
					--cur;
					break;
				}
				cur += n;
			} else {
				break;
			}
		}

		return cur - start;
	}

	public static ITokenScannerFactory wordPartScannerFactory() {
		return new ITokenScannerFactory() {
			@Override
			public ITokenScanner createTokenScanner(CharSequence input, int start, int end) {
				// Uses the same type value as word tokens from nextToken.
				return new SimpleParserAsTokenScanner(input, start, end, Decompose1cTokenizers::parseWordPart, 196608);
			}
		};
	}

	/**
	 * Splits code text into parts. A run of '_', '.', '#', ',' or '№' returns minus its length,
	 * and a remainder of two characters or fewer is returned whole. A "0x" prefix becomes a
	 * 2-character part, and the hex after it becomes one part. An all-hex span in a single case
	 * splits at a letter/digit boundary, so "abc123" gives "abc" and then "123". A digit-only span
	 * starting with '0' splits off its zeros, so "007" gives "00".
	 */
	public static int parseCodePart(CharSequence text, int start, int end) {
		if (start >= end) return 0;

		char fc = text.charAt(start);
		if (fc == '_' || fc == '.' || fc == '#' || fc == ',' || fc == '№') {
			int n = 1;

			while (true) {
				++start;
				if (start >= end) break;
				fc = text.charAt(start);
				if (fc == '_' || fc == '.' || fc == '#' || fc == ',' || fc == '№') {
					n += 1;
				} else {
					break;
				}
			}

			return -n;
		}

		int len = end - start;
		if (len <= 2) {
			return len;
		}

		char first = fc;
		char second = 0;

		second = text.charAt(start + 1);
		if (first == '0' && second == 'x') {
			char h = Str.charAt(text, start + 2);
			if (Str.isHex(h)) {
				return 2;
			}
		}

		char p1 = 0;
		char p2 = 0;
		int nHex = -1;

		if (start > 0) {
			p1 = text.charAt(start - 1);
			if (start > 1) {
				p2 = text.charAt(start - 2);
				if (p2 == '0' && p1 == 'x') {
					nHex = CountWhile.isHex(text, start, end);
					if (nHex > 0) {
						return nHex;
					}
				}
			}
		}

		// InformativeHex counters are never reset, so a fresh instance is made per call; iHex is
		// only read when nHex equals len, which requires this branch to have run.
		InformativeHex iHex = null;
		if (nHex < 0) {
			if (Str.isHex(fc)) {
				iHex = new InformativeHex();
				nHex = iHex.parse(text, start, end);
			} else {
				nHex = 0;
			}
		}

		if (nHex == len) {
			if ((iHex.lowerCase && !iHex.upperCase) || (iHex.upperCase && !iHex.lowerCase)) {
				if (iHex.nFirstLetters == iHex.nLetters && iHex.nLetters > 0 && iHex.nDigits > 1) {
					return iHex.nFirstLetters;
				} else if (iHex.nFirstDigits == iHex.nDigits && iHex.nDigits > 0 && iHex.nLetters > 1) {
					return iHex.nFirstDigits;
				} else {
					return nHex;
				}
			}

			if (iHex.nLetters == 0) {
				if (fc == '0') {
					return CountWhile.isEqualsToChar(text, start + 1, end, '0') + 1;
				} else {
					return nHex;
				}
			}
		}

		int n = 0;
		int cur = start;
		int nLd = 0;

		// The letter/digit run is extended through '.'-joined runs; the dotted whole is returned
		// when '_' precedes it or follows it.
		if (Character.isLetterOrDigit(fc)) {
			n = CountWhile.isLetterOrDigit(text, cur + nHex, end);
			n += nHex;
			nLd = n;
			cur += n;

			while (cur < end) {
				if (text.charAt(cur) == '.') {
					cur += 1;
					n = CountWhile.isLetterOrDigit(text, cur, end);
					cur += n;
					continue;
				}
				break;
			}

			if (p1 == '_') {
				n = cur - start;
				return n;
			}

			if (cur < end && text.charAt(cur) == '_') {
				return cur - start;
			}
		}

		if (nLd > 0) {
			cur = start + nLd;
			// Otherwise a '.' or ',' before or after the run limits the part to the undotted run,
			// so "ab12.cd" gives 4.
			if (p1 == '.' || p1 == ',') {
				return nLd;
			} else if (cur < end) {
				char p = text.charAt(cur);
				if (p == '.' || p == ',') {
					return nLd;
				}
			}
		}

		if (Regexes.isChar_pLu(fc)) {
			n = CountWhile.isLowerCaseLetter(text, start + 1, end);
			if (n > 0) {
				return n + 1;
			}
		}

		// An uppercase run followed by at least two lowercase letters gives the run minus its last
		// capital: for "XMLParser", n is 4 and "ar" follows, so the result is 3.
		if (Regexes.isChar_pLu(fc)) {
			n = CountWhile.isUpperCaseLetter(text, start + 1, end) + 1;
			if (n >= 2) {
				int sn = start + n;
				int k = CountWhile.isLowerCaseLetter(text, sn, Math.min(end, sn + 3));
				if (k >= 2) {
					return n - 1;
				}
			}
		}

		// A lowercase run followed by at least two capitals is split there, so "fooBAR" gives 3.
		if (Regexes.isChar_pLl(fc)) {
			n = CountWhile.isLowerCaseLetter(text, start + 1, end) + 1;
			if (n >= 2) {
				int sn = start + n;
				int k = CountWhile.isUpperCaseLetter(text, sn, Math.min(end, sn + 3));
				if (k >= 2) {
					return n;
				}
			}
		}

		// Fallbacks: a digit run, then a letter run; anything else gives 0.
		if (fc >= '0' && fc <= '9') {
			n = 1 + CountWhile.isDigit(text, start + 1, end);
			return n;
		}

		if (Character.isLetter(fc)) {
			n = 1 + CountWhile.isLetter(text, start + 1, end);
			return n;
		}

		return 0;
	}

	/**
	 * Scans a leading run of characters 0-9, a-f and A-F and records digit and letter counts,
	 * which cases appeared, and the length of the leading run of digits or of letters.
	 */
	public final static class InformativeHex implements ISimpleParser {
		public int len = 0;
		public boolean lowerCase = false;
		public boolean upperCase = false;
		public int nDigits = 0;
		public int nLetters = 0;
		public int nFirstDigits = 0;
		public int nFirstLetters = 0;

		@Override
		public int parse(CharSequence text, int start, int end) {
			int cur = start;
			// State 0 means nothing has been read yet, 1 means in the leading digits, 2 means in
			// the leading letters, and 3 means past the leading run; for "12ab", nFirstDigits is 2
			// and nFirstLetters is 0.
			int state = 0;

			final int stateHeadDigits = 1;
			final int stateHeadHex = 2;

			while (cur < end) {
				char ch = text.charAt(cur);

				if (ch >= '0' && ch <= '9') {
					++nDigits;
					if (state == 0) {
						++nFirstDigits;
						state = stateHeadDigits;
					} else if (state == stateHeadDigits) {
						++nFirstDigits;
					} else {
						state = 3;
					}
					++cur;
					continue;
				}

				if (ch >= 'a' && ch <= 'f') {
					lowerCase = true;
					++nLetters;
					if (state == 0) {
						++nFirstLetters;
						state = stateHeadHex;
					} else if (state == stateHeadHex) {
						++nFirstLetters;
					} else {
						state = 3;
					}
					++cur;
					continue;
				}

				if (ch >= 'A' && ch <= 'F') {
					upperCase = true;
					++nLetters;
					if (state == 0) {
						++nFirstLetters;
						state = stateHeadHex;
					} else if (state == stateHeadHex) {
						++nFirstLetters;
					} else {
						state = 3;
					}
					++cur;
					continue;
				}

				break;
			}

			this.len = cur - start;
			return this.len;
		}
	}

	public static ITokenScannerFactory codePartScannerFactory() {
		return new ITokenScannerFactory() {
			@Override
			public ITokenScanner createTokenScanner(CharSequence input, int start, int end) {
				// Uses the same type value as code tokens from nextToken.
				return new SimpleParserAsTokenScanner(input, start, end, Decompose1cTokenizers::parseCodePart, 458754);
			}
		};
	}

	/**
	 * Splits number text into parts. After a ',' or '.' it returns the fraction digits, or 1 for
	 * another separator. A leading ',', '.' or '-' is a 1-character part, and a run of zeros is
	 * its own part, so "007" gives "00" and then "7". 'E', 'e', '+' and '%' give -1, and any other
	 * start gives its digit run or 0.
	 */
	public static int parseNumberPart(CharSequence text, int start, int end) {
		if (start >= end) return 0;

		char c;

		c = Str.charAt(text, start - 1);
		if (c == ',' || c == '.') {
			int n = CountWhile.isDigit(text, start, end);
			if (n > 0) {
				return n;
			}

			c = text.charAt(start);
			if (c == ',' || c == '.') {
				return 1;
			}

			return 0;
		}

		char fc;

		fc = text.charAt(start);

		if (fc == ',' || fc == '.' || fc == '-') {
			return 1;
		}

		if (fc == '0') {
			int cur = start + 1;
			while (cur < end) {
				c = text.charAt(cur);
				if (c == '0') {
					++cur;
				} else {
					break;
				}
			}

			return cur - start;
		}

		if (fc == 'E' || fc == 'e' || fc == '+' || fc == '%') {
			return -1;
		}

		int n = CountWhile.isDigit(text, start, end);
		if (n > 0) {
			return n;
		}

		return 0;
	}

	public static ITokenScannerFactory numberPartScannerFactory() {
		return new ITokenScannerFactory() {
			@Override
			public ITokenScanner createTokenScanner(CharSequence input, int start, int end) {
				// Uses the same type value as number tokens from nextToken.
				return new SimpleParserAsTokenScanner(input, start, end, Decompose1cTokenizers::parseNumberPart, 262146);
			}
		};
	}

	/**
	 * A '-' gives -1, a hex character gives its whole hex run, and anything else gives 0.
	 */
	public static int parseGuidPart(CharSequence text, int start, int end) {
		if (start >= end) return 0;

		char c;
		c = text.charAt(start);
		if (c == '-') {
			return -1;
		}

		if (Str.isHex(c)) {
			return 1 + CountWhile.isHex(text, start + 1, end);
		}

		return 0;
	}

	public static ITokenScannerFactory guidPartScannerFactory() {
		return new ITokenScannerFactory() {
			@Override
			public ITokenScanner createTokenScanner(CharSequence input, int start, int end) {
				// Uses the same type value as GUID tokens from nextToken.
				return new SimpleParserAsTokenScanner(input, start, end, Decompose1cTokenizers::parseGuidPart, 327682);
			}
		};
	}
}
