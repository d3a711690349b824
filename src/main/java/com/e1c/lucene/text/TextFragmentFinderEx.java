/*
 * Finds FTS fragments with HighlighterEx, either for a given text part or for an indexed document;
 * for a document, the index reader and document number also go to the highlighter. Found fragments
 * are sorted by original start and converted to FtsFoundFragment with token data, a presentability
 * flag and an optional reference name. A fragment that crosses the presentable-text delimiter is
 * split through tryToSplit. With no fragments, the base class's beginning-of-text fallback is
 * used. The highlighter is built once, so one instance serves many calls with the same query.
 */
package com.e1c.lucene.text;

import com.e1c.base.exception.UncheckedError;
import com.e1c.base.text.TextSegment;
import com.e1c.fts.api.model.FtsFoundFragment;
import com.e1c.lucene.search.api.IDocRef;
import com.e1c.lucene.text.api.PresentableTextPart;
import com.e1c.meta.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.highlight.Encoder;
import org.apache.lucene.search.highlight.Formatter;
import org.apache.lucene.search.highlight.HighlighterEx;
import org.apache.lucene.search.highlight.HighlighterParams;
import org.apache.lucene.search.highlight.SimpleHTMLFormatter;
import org.apache.lucene.search.highlight.TextFragmentEx;

/**
 * Класс нужен для поиска FTS-фрагментов текста. По одному или от документа индекса.
 * Экземпляр класса можно использовать многократно.
 */
public class TextFragmentFinderEx extends TextFragmentFinderAbstract {
	
	final protected HighlighterEx highlighter;

	public TextFragmentFinderEx(Query query, FragmentConfig fragCfg, TextMarkupConfig markedUpTextCfg,
			Analyzer analyzer, Encoder encoder) {
		super(query, fragCfg, markedUpTextCfg, analyzer, encoder);
		highlighter = createHighlighter(query, analyzer);
	}

	@Override
	public FtsFoundFragment[] findFragments(PresentableTextPart part) {
		// A standalone text part has no index reader, so null and document 0 are passed.
		return findFragments(part, null, 0);
	}

	@Override
	public FtsFoundFragment[] findFragments(IDocRef docRef) {
		PresentableTextPart part = getTextPart(docRef);
		return findFragments(part, docRef.getReader(), docRef.docNum());
	}
	
	protected FtsFoundFragment[] findFragments(PresentableTextPart part, @Nullable IndexReader indexReader, int docNum) {
		if (part.isEmpty()) return new FtsFoundFragment[0];
		TextFragmentEx[] foundFrags = getBestTextFragments(highlighter, indexReader, docNum, part.text);
		return convertFragments(foundFrags, part);
	}
	
	protected TextFragmentEx[] getBestTextFragments(HighlighterEx highlighter, @Nullable IndexReader indexReader, int docNum, String text) {
		try {
			return highlighter.getBestTextFragments(indexReader, docNum, text);
		} catch (IOException e) {
			throw UncheckedError.wrapError(e);
		}
	}

	public FtsFoundFragment convertFragment(TextFragmentEx frag, PresentableTextPart original) {
		FtsFoundFragment.Builder builder = FtsFoundFragment.builder();
		// The piece is the marked-up text, and fragStart/fragEnd locate the fragment inside it.
		builder.setTextPiece(frag.getMarkedUpTextPart());
		builder.setFragStart(frag.getStartPosInMarkedUpText());
		builder.setFragEnd(frag.getEndPosInMarkedUpText());
		builder.setAbsPosition(frag.getOriginalStart());
		// A fragment is presentable when there is no delimiter or it ends at or before the
		// delimiter; with the delimiter at 500, an end of 480 gives true and 520 gives false.
		builder.setIsPresentable(original.iDelimiter <= 0 || frag.getOriginalEnd() <= original.iDelimiter);
		// The open and close tag lengths go to forAllTokens, and each reported token is added to
		// the builder.
		frag.forAllTokens(fragCfg.openTag.length(), fragCfg.closeTag.length(), builder::addToken);
		if (fragCfg.needReferences) {
			TextSegment name = markedUpTextTools.findReferenceName(original.text, frag.getOriginalStart(), frag.getOriginalEnd());
			if (name != null && addReferenceName(name, builder, frag.getOriginalStart(), frag.getOriginalEnd())) {
				// ссылка найдена и размещена целиком, установить позицию на начало ссылки
				builder.setAbsPosition(name.start);
			}
		}
		return builder.build();
	}

	public FtsFoundFragment[] convertFragments(@Nullable TextFragmentEx[] frags, PresentableTextPart originalText) {
		if (frags == null || frags.length == 0) {
			// Не нашли фрагментов. Пробуем это безобразие поправить.
			return new FtsFoundFragment[] { convertFragment(extractBeginningPart(originalText.text)) };
		}
		// Sorting by start makes the loop below stop at the first crossing fragment in text order.
		sortFragments(frags);
		FtsFoundFragment[] result = new FtsFoundFragment[frags.length];
		int i;
		for (i = 0; i < frags.length; i++) {
			TextFragmentEx frag = frags[i];
			// Only the first crossing fragment is split; later fragments are converted unchanged.
			if (needToSplitFragment(originalText.iDelimiter, frag))
				break;
			result[i] = convertFragment(frag, originalText);
		}
		if (i == frags.length) {
			// Ни один фрагмент не пересекает границу презентабельного текста.
			return result;
		}
		// Один из фрагментов пересекает границу презентабельного текста, придётся переделывать.
		List<FtsFoundFragment> copy = new ArrayList<>();
		// сначала берём без проблем пролезшие фрагменты
		for (int j = 0; j < i; j++) copy.add(result[j]);
		// фрагмент, пересекающий разделитель, пробуем разбить на два.
		String delimiter = markedUpTextCfg.presentableTextPartDelimiter;
		// The first element is always converted; a second exists only when the split succeeded.
		TextFragmentEx[] two = frags[i].tryToSplit(delimiter, originalText.text);
		copy.add(convertFragment(two[0], originalText));
		if (two.length == 2) {
			// фрагмент был успешно разбит на два, скопировать второй.
			copy.add(convertFragment(two[1], originalText));
		}		
		// ... а потом все последующие фрагменты
		for (int j = i + 1; j < frags.length; j++) copy.add(convertFragment(frags[j], originalText));

		return copy.toArray(new FtsFoundFragment[0]);
	}

	/**
	 * Используется для того, чтобы понимать, нужно ли делать два фрагмента из одного.
	 */
	protected boolean needToSplitFragment(int iDelimiter, TextFragmentEx frag) {
		// The test is strict: with a fragment spanning 100..200, a delimiter at 100 or 200 gives
		// false and one at 150 gives true.
		return iDelimiter > frag.getOriginalStart() && iDelimiter < frag.getOriginalEnd();
	}

	protected void sortFragments(TextFragmentEx[] frags) {
		// Ascending by original start; Arrays.sort on objects is stable, so ties keep the
		// highlighter's order.
		Arrays.sort(frags, (l, r) -> {
			int ll = l.getOriginalStart();
			int rr = r.getOriginalStart();
			return ll > rr ? 1 : (ll < rr ? -1 : 0);
		});
	}

	protected HighlighterEx createHighlighter(Query query, Analyzer analyzer) {		
		Formatter formatter = new SimpleHTMLFormatter(fragCfg.openTag, fragCfg.closeTag);
		HighlighterParams params = new HighlighterParams(fragCfg.fieldName);
		params.fragmentSize = fragCfg.fragmentSize;
		params.maxNumFragments = fragCfg.maxNumFragments;
		params.maxDocCharsToAnalyze = fragCfg.maxDocCharsToAnalyze;
		// Adjacent fragments are merged into one.
		params.mergeContiguousFragments = true;
		return new HighlighterEx(params, analyzer, query, encoder, formatter);
	}

}
