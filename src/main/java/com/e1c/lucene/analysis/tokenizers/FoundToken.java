/*
 * A mutable token that holds a reference to its text, a start-to-end range in it, a bit-packed
 * type and a position increment. The type keeps a type number in the high 16 bits, in steps of
 * Gap, and flag bits such as Part and Keyword in the low bits. typeIndex turns the number into a
 * zero-based index for config lookup.
 */
package com.e1c.lucene.analysis.tokenizers;

import com.e1c.meta.IsFactory;

public final class FoundToken implements Cloneable {
	public final CharSequence text;

	/**
	 * start is inclusive and end is exclusive; length is end minus start.
	 */
	public int start;

	public int end;
	public int type;

	public int posInc;

	public FoundToken(CharSequence text, int start, int end, int type,
			int posInc) {

		this.start = start;
		this.end = end;
		this.type = type;
		this.posInc = posInc;
		this.text = text;
	}

	@Override
	public FoundToken clone() {
		return new FoundToken(text, this.start, this.end, this.type, this.posInc);
	}
	
	/**
	 * Copies the range into its own sequence rebased to 0..length, and keeps the type and posInc.
	 */
	public FoundToken subSequence() {
		CharSequence seq = text.subSequence(start, end);
		return new FoundToken(seq, 0, seq.length(), this.type, this.posInc);
	}
	
	public FoundToken relocate(CharSequence location, int offset) {
		// Shifts the bounds into another sequence. For example, 2..5 with offset 10 becomes
		// 12..15.
		return new FoundToken(location, offset + this.start, offset + this.end, this.type, this.posInc);
	}
	
	@IsFactory
	public static FoundToken empty(CharSequence text, int pos) {
		// A zero-length token, which CustomTokenizer treats as the end of scanning.
		return new FoundToken(text, pos, pos, Type.Unknown, 0);
	}

	public int length() {
		return end - start;
	}

	public char prevChar() {
		// '\0' stands in when there is no character before or after the token.
		return start > 0 ? text.charAt(start - 1) : '\0';
	}

	public char nextChar() {
		return end < text.length() ? text.charAt(end) : '\0';
	}

	public char firstChar() {
		// Needs a non-empty token in range.
		return text.charAt(start);
	}

	public char endChar() {
		return text.charAt(end - 1);
	}

	public char charAt(int i) {
		return text.charAt(start + i);
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append('{');
		sb.append(posInc);
		sb.append(", '");
		sb.append(text.subSequence(start, end));
		sb.append('\'');
		sb.append(", ");
		// Prints the type number: Word prints 3.
		sb.append(typeIndex() + 1);
		sb.append('}');
		return sb.toString();
	}

	public int typeIndex() {
		return typeIndex(type);
	}

	public static int typeIndex(int tokenType) {
		// Masking drops the flag bits before dividing by Gap. Unknown gives 0, and Number
		// (4*Gap+Keyword) and NumberPart both give 3, so parts share their parent's slot. A type
		// of 0 gives -1.
		return ((tokenType & Type.SubTypeMask) / Type.Gap) - 1;
	}

	public void setKeyword(FoundToken other) {
		// ORs in only the other token's Keyword bit and never clears it.
		this.type |= other.type & Type.Keyword;
	}

	public boolean isKeyword() {
		return (type & Type.Keyword) == Type.Keyword;
	}

	public boolean equals(char ch) {
		return (end - start) == 1 && text.charAt(start) == ch;
	}

	public boolean equals(String str) {
		// Compares the length first, then the first character, before building a String.
		int len = end - start;
		if (len != str.length())
			return false;

		if (len == 0)
			return true;

		return text.charAt(start) == str.charAt(0) && str.equals(text.subSequence(start, end).toString());
	}

	public boolean sameBounds(FoundToken other) {
		// Compares bounds only, not text.
		return start == other.start && end == other.end;
	}

	public boolean hasFlag(int flag) {
		// True only when every bit of flag is set. Separator (0x05) also needs the Part bit.
		return (this.type & flag) == flag;
	}

	public static interface Type {
		/**
		 * Number, Guid, LongHex and Code include Keyword; Word and UrlEncoded do not.
		 */
		int SubTypeMask = 0xFFFF0000;
		int Gap = 0x10000;

		int Part = 0x01;
		int Keyword = 0x02;

		/**
		 * Shares bit 0x01 with Part.
		 */
		int Separator = 0x05;

		int Removed = 0x08;


		int Unknown = 1 * Gap;

		int UrlEncoded_n = 2;
		int UrlEncoded = UrlEncoded_n * Gap;

		int Word_n = 3;
		int Word = Word_n * Gap;
		int WordPart = Word + Part;

		int Number_n = 4;
		int Number = Number_n * Gap + Keyword;
		int NumberPart = Number + Part;

		int Guid_n = 5;
		int Guid = Guid_n * Gap + Keyword;
		int GuidPart = Guid + Part;

		int LongHex_n = 6;
		int LongHex = LongHex_n * Gap + Keyword;

		int Code_n = 7;
		int Code = Code_n * Gap + Keyword;
		int CodePart = Code + Part;

		/**
		 * Equals the highest type number, Code_n.
		 */
		int Max_i = 7;
	}
}
