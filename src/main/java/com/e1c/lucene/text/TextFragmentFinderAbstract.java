/*
 * Base for fragment finders. It holds the query, analyzer, encoder and both configs, reads a
 * document's field text and selects its presentable part. It also builds the fallback fragment
 * from the start of a text when highlighting finds nothing. That fallback runs
 * extractBeginningPart, then extractFragment, then convertFragment, which may attach a reference
 * name through addReferenceName. Helpers come from overridable factory methods whose call order in
 * the constructor matters.
 */
package com.e1c.lucene.text;

import com.e1c.base.text.TextSegment;
import com.e1c.fts.api.model.FtsFoundFragment;
import com.e1c.fts.api.model.FtsPresentableTextUsage;
import com.e1c.fts.api.text.ITextSentenceFragment;
import com.e1c.lucene.index.FieldReader;
import com.e1c.lucene.query.QueryTools;
import com.e1c.lucene.search.api.IDocRef;
import com.e1c.lucene.text.api.ITextFragmentFinderEx;
import com.e1c.lucene.text.api.PresentableTextPart;
import com.e1c.meta.IsFactory;

import java.util.Objects;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.highlight.Encoder;

public abstract class TextFragmentFinderAbstract implements ITextFragmentFinderEx {
	
	final protected FragmentConfig fragCfg;
	final protected TextMarkupConfig markedUpTextCfg;
	final protected Analyzer analyzer;
	final protected Query query;
	final protected Encoder encoder;
	final protected FieldReader fieldReader = new FieldReader();
	final protected QueryTools queryTools;
	final protected TextMarkupTools markedUpTextTools;
	final protected ITextSentenceFragment sentence;

	public TextFragmentFinderAbstract(Query query, FragmentConfig fragCfg,
			TextMarkupConfig markedUpTextCfg, Analyzer analyzer, Encoder encoder) {
		// This runs before any field is assigned, so an override must not read the configs.
		this.queryTools = createQueryTools();
		this.markedUpTextCfg = Objects.requireNonNull(markedUpTextCfg);
		this.query = Objects.requireNonNull(query);
		this.fragCfg = Objects.requireNonNull(fragCfg);
		this.analyzer = Objects.requireNonNull(analyzer);
		this.encoder = Objects.requireNonNull(encoder);
		// When not all text is presentable, the delimiter separating presentable text from the
		// rest is required, so an empty delimiter fails at construction.
		if (fragCfg.presentableTextUsage != FtsPresentableTextUsage.AllTextIsPresentable
				&& markedUpTextCfg.presentableTextPartDelimiter.isEmpty()) {
			throw new IllegalArgumentException(
				"The parameter MarkedUpTextConfig.presentableTextPartDelimiter can not be empty."
			);
		}
		// This must follow the config assignments, because the factory reads markedUpTextCfg and
		// fragCfg.
		this.markedUpTextTools = createMarkedUpTextTools();
		this.sentence = createTextSentenceFragment();
	}

	protected TokenStream openTokenStream(String fieldName, String text) {
		return analyzer.tokenStream(fieldName, text);
	}

	protected PresentableTextPart getTextPart(IDocRef docRef) {
		// Only the first maxDocCharsToAnalyze characters of the field are read, starting at offset
		// 0.
		String text = fieldReader.getTextPart(docRef, fragCfg.fieldName, 0, fragCfg.maxDocCharsToAnalyze);
		if (fragCfg.presentableTextUsage == FtsPresentableTextUsage.AllTextIsPresentable) {
			// A delimiter index of -1 marks a part with no delimiter; subclasses treat iDelimiter
			// <= 0 as all presentable.
			return new PresentableTextPart(text, -1);
		}
		return markedUpTextTools.trySelectPresentableTextPart(text);
	}

	/**
	 * Pairs the source segment, which supplies positions, with its encoded text, which becomes the
	 * fragment text.
	 */
	static protected class ExtractedFragment {
		TextSegment sourceFrag;
		String encodedFrag;
	}

	protected ExtractedFragment extractBeginningPart(String content) {
		ExtractedFragment frag = new ExtractedFragment();
		// The requested size is the smaller of the optimal beginning length and the content
		// length.
		frag.sourceFrag = extractFragment(content, 0, Math.min(getOptimalBeginningPartLength(), content.length()));
		frag.encodedFrag = encoder.encodeText(frag.sourceFrag.toString());
		return frag;
	}

	/**
	 * With fragmentSize 100: one fragment gives 100, two give 150, three give 200 and five give
	 * 100*5/2 = 250.
	 */
	protected int getOptimalBeginningPartLength() {
		int size = fragCfg.fragmentSize;
		if (fragCfg.maxNumFragments <= 1) {
			// 1 фрагмент.
			return size;
		}
		if (fragCfg.maxNumFragments == 2) {
			// 2 фрагмента. Один - полный, второй - половинный.
			size = size + size / 2;
		} else if (fragCfg.maxNumFragments == 3) {
			// 3 фрагмента. Два - полных.
			size = size + size;
		} else {
			// 4 и больше фрагментов.
			size = size * fragCfg.maxNumFragments / 2;
		}
		return size;
	}

	protected FtsFoundFragment convertFragment(ExtractedFragment frag) {		
		FtsFoundFragment.Builder builder = FtsFoundFragment.builder();
		builder.setFragment(frag.encodedFrag);
		// The absolute position is the segment's start in the source text; it is moved only when a
		// reference name is fully placed.
		builder.setAbsPosition(frag.sourceFrag.start);
		if (fragCfg.needReferences) {
			TextSegment name = markedUpTextTools.findReferenceName(frag.sourceFrag.source, frag.sourceFrag.start, frag.sourceFrag.end);
			if (name != null && addReferenceName(name, builder, frag.sourceFrag.start, frag.sourceFrag.end)) {
				// ссылка найдена и размещена целиком, установить позицию на начало ссылки
				builder.setAbsPosition(name.start);
			}
		}		
		return builder.build();
	}
	
	public TextSegment extractFragment(String content, int start, int maxSize) {
		// Empty content yields an empty segment over "" at 0.
		if (content.length() == 0) return TextSegment.empty("", 0);

		TextSegment seg = new TextSegment(content, start, content.length());
		seg = sentence.trimLeftToWordBound(seg);
		seg = sentence.trimRightToWordBound(seg);
		// The segment runs from start to the end of content after trimming to word bounds;
		// findFragment then limits it to maxSize.
		seg = sentence.findFragment(seg, maxSize);		
		// If nothing fits from start, retry from the beginning of content, trimmed only on the
		// right; if that also fails, return an empty segment at 0.
		if (seg.isEmpty()) {
			// Не нашли фрагмента. Пробуем это безобразие поправить.			
			if (start > 0) {
				// сначала пробуем захватить фрагмент от начала строки до цели.
				seg = new TextSegment(content);
				seg = sentence.trimRightToWordBound(seg);
				seg = sentence.findFragment(seg, maxSize);			
				if (!seg.isEmpty()) {
					return seg;
				}
			}
			return TextSegment.empty(content, 0);
		}
		return seg;
	}

	/**
	 * 
	 * @param refName           - строка имени ссылки (например '#ref modified').
	 * @param frag              - тут результатом возможно внесение изменений в параметры: FragStart, FragEnd, textPiece
	 * @param fragOriginalStart - начало фрагмента в исходном тексте
	 * @param fragOriginalEnd   - конец фрагмента в исходном тексте
	 * @return {@code true} если имя ссылки полностью размещено в FTS-фрагменте, и можно сделать позицию фрагмента := на начала ссылки
	 */
	protected boolean addReferenceName(TextSegment refName, FtsFoundFragment.Builder frag,
			int fragOriginalStart, int fragOriginalEnd) {
		// There are three cases by where the reference name lies relative to the fragment start:
		// starting at or after it (inside), overlapping it (inside, with a prefix added) and
		// wholly before it (outside). Only the overlapping case returns true.
		boolean extended = false;
		if (refName.start >= fragOriginalStart) {
			// Нашли ссылку внутри фрагмента.
			frag.setRefInside(true);			
		} else if (refName.end > fragOriginalStart) {
			// Ссылка начинается до фрагмента и заходит в него.
			frag.setRefInside(true);
			// Ссылка захватила фрагмент, надо добавить текст от начала ссылки до начала фрагмента.
			// Если перед именем ссылки стоит {@link TextMarkupConfig#refNameStartChar}, захватываем и его.
			int sep = refName.behindChar('\0') == markedUpTextCfg.refNameStartChar ? -1 : 0;
			// The prefix covers reference text up to the fragment start; for example, a reference
			// at 40 and a fragment at 50 give 10 characters, or 11 with the marker, before
			// encoding.
			String part = encoder.encodeText(refName.subSequence(sep, fragOriginalStart - refName.start).toString());
			// If the text piece has at least the prefix length before fragStart, the start is
			// moved back; otherwise a new fragment is built from the prefix plus the
			// fragStart..fragEnd slice.
			if (frag.getFragStart() >= part.length()) {
				frag.setFragStart(frag.getFragStart() - part.length());
			} else {
				StringBuilder sb = new StringBuilder();
				sb.append(part);
				sb.append(frag.getTextPiece(), frag.getFragStart(), frag.getFragEnd());
				frag.setFragment(sb);				
			}
			extended = true;
		} else {
			// ссылка целиком до фрагмента
			frag.setRefInside(false);
		}
		// The reference name is recorded in all three cases, even when it lies outside the
		// fragment.
		frag.setRefName(refName.toString()); 
		return extended;
	}

	@IsFactory
	protected ITextSentenceFragment createTextSentenceFragment() {
		// Returns a shared instance rather than a new object.
		return TextSentenceFragment.Instance;
	}
	
	@IsFactory
	protected QueryTools createQueryTools() {
		return new QueryTools();
	}
	
	@IsFactory
	protected TextMarkupTools createMarkedUpTextTools() {
		return new TextMarkupTools(markedUpTextCfg, fragCfg.presentableTextUsage, fragCfg.maxDocCharsToAnalyze);
	}

}
