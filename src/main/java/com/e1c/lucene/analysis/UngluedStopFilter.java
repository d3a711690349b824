/*
 * Stop-word filter that keeps a stop word glued to a neighbouring token, learning where the next
 * token starts from an AheadTokenAttribute on the shared attribute source; the keep-or-drop
 * decision is inherited.
 */
package com.e1c.lucene.analysis;

import com.e1c.lucene.analysis.tokenattributes.AheadTokenAttribute;

import java.io.IOException;

import org.apache.lucene.analysis.CharArraySet;
import org.apache.lucene.analysis.TokenStream;

/**
 * Фильтр {@link SimpleStopFilter}, не удаляющий из индекса стоп-слово если
 * оно слипнулось с обычным словом.
 *
 * <p>Пример:
 * <table>
 * <tr><th> Ввод<td> '_я_ МОГУ'
 * <tr><th> StandardTokenizer<td> '_я_' 'МОГУ'
 * <tr><th> SimpleStopFilter удалит '_я_'<td>
 * <tr><th> UngluedStopFilter не удалит '_я_' так как оно
 * слипнулось со словом 'могу'<td>
 * </table>
 * <br>Слипание могло получится из-за non-ASCII символов или
 * специальных символов вроде '_'.
 */
public class UngluedStopFilter extends UngluedStopFilterAbstract {

	/**
	 * addAttribute returns the instance already registered on the shared attribute source if one
	 * exists, so a value another stage of the chain fills in is visible here.
	 */
	protected final AheadTokenAttribute aheadTokenAtt = addAttribute(
			AheadTokenAttribute.class);

	/**
	 * Создает фильтр для набора <code>stopWords</code>.
	 */
	public UngluedStopFilter(TokenStream in, CharArraySet stopWords) {
		super(in, stopWords);
	}

	@Override
	protected int getStartOfNextToken() {
		// isTokenGlued compares this start offset with the current token's end.
		return aheadTokenAtt.startAheadToken();
	}

	@Override
	public void reset() throws IOException {
		// Clears the remembered end offset so the first token of new input is not compared with
		// the last token of the previous input.
		endPrevToken = -1;
		super.reset();
	}

}
