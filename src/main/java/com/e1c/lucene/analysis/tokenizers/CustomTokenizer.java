/*
 * Splits text into Lucene tokens. On reset, the whole input becomes one CharSequence and a main
 * scanner runs over it. Tokens whose type has a nested config may be split into nested token
 * lists. The nested tokens are emitted after the parent token, or in its place. A sliding window
 * of previous, current and next token lets each emitted token carry the bounds of its neighbours
 * in the behind and ahead attributes. Lucene's call order applies: reset before incrementToken,
 * end after the last token, and close, which drops the text.
 */
package com.e1c.lucene.analysis.tokenizers;

import com.e1c.core.text.StrReader;
import com.e1c.lucene.analysis.tokenattributes.AheadTokenAttribute;
import com.e1c.lucene.analysis.tokenattributes.AheadTokenAttributeSupport;
import com.e1c.lucene.analysis.tokenattributes.BehindTokenAttribute;
import com.e1c.meta.Nullable;

import java.io.IOException;
import java.io.Reader;
import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;

import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.KeywordAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.apache.lucene.util.AttributeFactory;

public class CustomTokenizer extends Tokenizer
	implements AheadTokenAttributeSupport {

	protected final CharTermAttribute termAtt = addAttribute(CharTermAttribute.class);
	protected final OffsetAttribute offsetAtt = addAttribute(OffsetAttribute.class);
	protected final KeywordAttribute keywordAtt = addAttribute(KeywordAttribute.class);
	protected final PositionIncrementAttribute posIncAtt = addAttribute(PositionIncrementAttribute.class);
	protected final AheadTokenAttribute aheadTokenAtt = addAttribute(AheadTokenAttribute.class);
	protected final BehindTokenAttribute behindTokenAtt = addAttribute(BehindTokenAttribute.class);

	/**
	 * Chunk buffer used only by fillBuffer when the reader has to be copied. It is reused across
	 * resets.
	 */
	protected final char[] buffer = new char[8192];
	/**
	 * Full text of the current input; every token's start and end index into it. end() reads its
	 * length, and it is null after close.
	 */
	protected CharSequence wholeText;

	/**
	 * Window of three tokens: the token before the current one, the one being emitted, and the
	 * lookahead.
	 */
	protected FoundToken prevToken;

	protected FoundToken curToken;

	protected FoundToken nextToken;

	/**
	 * Indexed by FoundToken.typeIndex; a null slot or an index past the end means that type is
	 * never decomposed.
	 */
	protected NestedTokensConfig[] nestedConfigs;
	
	/**
	 * Nested tokens still to emit from the last decomposition; nextMatch drains these before
	 * asking the scanner again.
	 */
	protected Iterator<FoundToken> nestedTokens = Collections.emptyIterator();
	
	protected final ITokenScannerFactory mainScanner;
	/**
	 * Stays null until reset creates a scanner over the current text.
	 */
	protected ITokenScanner tokenScanner = null;

	//-------------------------------------------
	//  Constructor:
	//
	public CustomTokenizer(ITokenScannerFactory mainScanner, NestedTokensConfig... nestedConfigs) {
		this(DEFAULT_TOKEN_ATTRIBUTE_FACTORY, mainScanner, nestedConfigs);
	}

	public CustomTokenizer(@Nullable AttributeFactory attrFactory, ITokenScannerFactory mainScanner,
			NestedTokensConfig... nestedConfigs) {

		// A null attribute factory falls back to Lucene's default token attribute factory.
		super(attrFactory == null? DEFAULT_TOKEN_ATTRIBUTE_FACTORY : attrFactory);
		this.mainScanner = Objects.requireNonNull(mainScanner);

		// The first pass finds the highest type index so the array can be sized. For example, Word
		// (index 2) and Code (index 6) give a length of 7. Null configs are skipped, and a later
		// config for the same type overwrites an earlier one.
		int max_type_index = 0;
		for (NestedTokensConfig nested_cfg: nestedConfigs) {
			if (nested_cfg != null) {
				int i = FoundToken.typeIndex(nested_cfg.tokenType);
				if (i > max_type_index)
					max_type_index = i;
			}
		}
		
		this.nestedConfigs = new NestedTokensConfig[max_type_index + 1];
		
		for (NestedTokensConfig nested_cfg: nestedConfigs) {
			if (nested_cfg != null) {
				int i = FoundToken.typeIndex(nested_cfg.tokenType);
				this.nestedConfigs[i] = nested_cfg;
			}
		}
	}

	//-------------------------------------------
	//  TokenStream:
	//
	@Override
	public final boolean incrementToken() {

		// When the window has a current token, its data goes into the attributes; otherwise the
		// attributes are cleared and false ends the stream.
		if (matchAheadTokens()) {
			setNextToken(curToken);
			return true;
		}

		clearAttributes();
		return false;
	}

	//-------------------------------------------
	//
	public boolean matchAheadTokens() {
		
		// Shifts the window by one. On the first call after reset all three slots are null, so
		// curToken is still null after the shift. The method then fills cur from the first match
		// and next from a second match. Later calls only fetch a new lookahead. It returns false
		// once no current token remains.
		prevToken = curToken;
		curToken = nextToken;
		nextToken = null;

		nextToken = nextMatch();
		if (curToken != null)
			return true;
		
		curToken = nextToken;
		if (curToken == null)
			return false;
		
		nextToken = nextMatch();
		
		return true;
	}

	protected FoundToken nextMatch() {
		// Pending nested tokens come before any new scanned token, so a decomposed token's parts
		// stay together in the stream.
		if (nestedTokens.hasNext())
			return nestedTokens.next();

		for (;;) {
			final FoundToken foundToken = tokenScanner.nextToken();
			final int tokenLen = foundToken.length();
			// A zero-length token from the scanner marks the end of the text.
			if (tokenLen <= 0)
				return null;

			// Scanned tokens always advance the position by one; nested tokens keep the posInc
			// their list gave them.
			foundToken.posInc = 1;

			final NestedTokensConfig cfg = getNestedTokensConfig(foundToken);
			if (cfg == null)
				return foundToken;

			// Only tokens no longer than the limit are split. With a limit of 36, a 36-character
			// GUID is split and a 37-character one passes whole.
			if (tokenLen > cfg.maxLengthToSplit)
				return foundToken; // too long to parse

			if (!cfg.tokensAppender.decideToDecompose(foundToken))
				return foundToken;

			NestedTokensList outList = cfg.listFactory
					.createList(foundToken, cfg);

			outList.fillList();
			nestedTokens = outList.iterator();
			// If the list keeps the parent, the parent is returned now and its parts follow on
			// later calls. Otherwise the first part replaces it. An empty list drops the parent
			// and the loop scans on.
			if (outList.addParentToken)
				return foundToken;

			if (nestedTokens.hasNext())
				return nestedTokens.next();
		}
	}

	protected void setNextToken(FoundToken t) {
		clearAttributes();

		// set token text:
		termAtt.setEmpty().append(t.text, t.start, t.end);
		// compute absolute start, end offsets: 
		int startOffset = correctOffset(t.start);
		int endOffset = correctOffset(t.end);
		// set offset:
		offsetAtt.setOffset(startOffset, endOffset);
		
		keywordAtt.setKeyword(t.isKeyword());
		posIncAtt.setPositionIncrement(t.posInc);
		
		// Neighbour bounds are passed as raw start and end, without correctOffset. When there is
		// no neighbour, the attribute keeps the value clearAttributes gave it.
		if (prevToken != null)
			behindTokenAtt.setBehindToken(prevToken.start, prevToken.end);
		
		if (nextToken != null)
			aheadTokenAtt.setAheadToken(nextToken.start, nextToken.end);

	}

	//-------------------------------------------
	//
	protected final NestedTokensConfig getNestedTokensConfig(FoundToken t) {
		final int index = t.typeIndex();
		// Types whose index falls outside the array, including the -1 of a type value of 0, get no
		// config.
		if (index >= 0 && index < nestedConfigs.length)
			return nestedConfigs[index];
		return null;
	}

	@Override
	public void end() throws IOException {
		super.end();
		// set final offset:
		final int ofs = correctOffset(wholeText.length());
		offsetAtt.setOffset(ofs, ofs);
	}

	@Override
	public void close() throws IOException {
		try {
			super.close();
		} finally {
			// finally drops the text even if super.close throws.
			wholeText = null;
		}
	}

	@Override
	public void reset() throws IOException {
        // super.reset comes first because Lucene's Tokenizer makes the new input available there.
        super.reset();

        fillBuffer(this.input);
		tokenScanner = mainScanner.createTokenScanner(this.wholeText, 0, this.wholeText.length());

        // Clearing the window and pending nested tokens keeps tokens from the previous input out
        // of the new stream.
        nestedTokens = Collections.emptyIterator();
        prevToken = null;
        curToken = null;
        nextToken = null;
	}

    private void fillBuffer(Reader input) throws IOException {
        StringBuilder sb = null;
        // A StrReader that spans its whole source uses that source directly with no copy. A
        // partial range falls through to copying from the reader.
        if (input instanceof StrReader) {
            final StrReader sr = (StrReader)input;
            wholeText = sr.getSource();
        	int start = sr.intStart(), end = sr.intEnd();
			if (start == 0 && end == wholeText.length()) 
        		return;
			wholeText = null;
        }
        // A reader that is itself a CharSequence is used as the text directly.
        if (input instanceof CharSequence) {
            wholeText = (CharSequence)input;
            return;
        }

        // If wholeText is already a StringBuilder, it is cleared and refilled; otherwise a new one
        // is made. After close, a new one is always made.
        if (wholeText instanceof StringBuilder)
            sb = (StringBuilder) wholeText;
        else {
            sb = new StringBuilder();
            wholeText = sb;
        }
        sb.setLength(0);
        int len;
        // Copies in chunks of up to 8192 characters and stops when read returns 0 or -1.
        while ((len = input.read(buffer)) > 0) {
            sb.append(buffer, 0, len);
        }
    }



}
