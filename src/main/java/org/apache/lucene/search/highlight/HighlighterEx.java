/*
 * Highlighter that works like Lucene's Highlighter.getBestTextFragments but returns
 * TextFragmentEx: besides the range in the marked-up text, each fragment knows its range in the
 * original text and where its highlighted tokens are. Tokens come from the document's term vectors
 * when an index reader is given and they have offsets, otherwise from the analyzer. Fragments are
 * cut by SimpleSpanFragmenter, scored by QueryScorer, and the best ones are returned by score.
 */
package org.apache.lucene.search.highlight;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.Query;

public class HighlighterEx {

	protected final HighlighterParams params;
	protected final Analyzer analyzer;
	protected final Query query;
	protected final Encoder encoder;
	protected final Formatter formatter;

	public HighlighterEx(HighlighterParams params, Analyzer analyzer, Query query, Encoder encoder, Formatter formatter) {
		this.params = params;
		this.analyzer = analyzer;
		this.query = query;
		this.encoder = encoder;
		this.formatter = formatter;
	}

	/** The reader may be null; then the text is analyzed and docNum is not used. */
	public TextFragmentEx[] getBestTextFragments(IndexReader reader, int docNum, String text) throws IOException {
		TokenStream tokenStream = reader == null
				? analyzer.tokenStream(params.field, text)
				: TokenSources.getTokenStream(params.field, reader.getTermVectors(docNum), text, analyzer,
						params.maxDocCharsToAnalyze);
		// Scorer and fragmenter keep per-call state, so they are made for each call.
		QueryScorer scorer = new QueryScorer(query, params.field);
		scorer.setMaxDocCharsToAnalyze(params.maxDocCharsToAnalyze);
		Fragmenter fragmenter = new SimpleSpanFragmenter(scorer, params.fragmentSize);
		List<TextFragmentEx> docFrags = markUp(tokenStream, text, scorer, fragmenter);
		List<TextFragmentEx> best = selectBest(docFrags);
		if (!params.mergeContiguousFragments)
			return best.toArray(new TextFragmentEx[0]);
		mergeContiguous(best);
		List<TextFragmentEx> result = new ArrayList<>(best.size());
		for (TextFragmentEx f : best) {
			if (f != null && f.getScore() > 0)
				result.add(f);
		}
		return result.toArray(new TextFragmentEx[0]);
	}

	/** Builds the marked-up text and cuts it into scored fragments, in text order. */
	protected List<TextFragmentEx> markUp(TokenStream tokenStream, String text, QueryScorer scorer, Fragmenter fragmenter)
			throws IOException {
		StringBuilder markedUp = new StringBuilder();
		List<TextFragmentEx> docFrags = new ArrayList<>();
		int maxChars = params.maxDocCharsToAnalyze;

		TokenStream initialized = scorer.init(tokenStream);
		if (initialized != null)
			tokenStream = initialized;
		OffsetAttribute offsetAtt = tokenStream.addAttribute(OffsetAttribute.class);
		TextFragmentEx current = new TextFragmentEx(markedUp, 0, 0, 0);
		scorer.startFragment(current);
		docFrags.add(current);
		int lastEnd = 0;
		try {
			fragmenter.start(text, tokenStream);
			TokenGroup group = new TokenGroup(tokenStream);
			tokenStream.reset();
			while (tokenStream.incrementToken() && offsetAtt.startOffset() < maxChars) {
				if (offsetAtt.endOffset() > text.length() || offsetAtt.startOffset() > text.length())
					throw new IOException("Token " + offsetAtt.startOffset() + "-" + offsetAtt.endOffset()
							+ " exceeds length of provided text sized " + text.length());
				if (group.getNumTokens() > 0 && group.isDistinct()) {
					// The new token does not overlap the group, so the group is written out.
					lastEnd = appendGroup(group, text, lastEnd, markedUp, current);
					group.clear();
					if (fragmenter.isNewFragment()) {
						current.setScore(scorer.getFragmentScore());
						current.textEndPos = markedUp.length();
						current.originalEnd = lastEnd;
						current = new TextFragmentEx(markedUp, markedUp.length(), lastEnd, docFrags.size());
						scorer.startFragment(current);
						docFrags.add(current);
					}
				}
				group.addToken(scorer.getTokenScore());
			}
			current.setScore(scorer.getFragmentScore());
			if (group.getNumTokens() > 0)
				lastEnd = appendGroup(group, text, lastEnd, markedUp, current);
			// The rest of the text goes to the last fragment when the whole text was analyzed.
			if (lastEnd < text.length() && text.length() <= maxChars) {
				markedUp.append(encoder.encodeText(text.substring(lastEnd)));
				lastEnd = text.length();
			}
			current.textEndPos = markedUp.length();
			current.originalEnd = lastEnd;
		} finally {
			tokenStream.end();
			tokenStream.close();
		}
		// All fragments share one immutable copy of the marked-up text.
		String markedUpText = markedUp.toString();
		for (TextFragmentEx f : docFrags)
			f.markedUpText = markedUpText;
		return docFrags;
	}

	/** Writes the text before the group and the formatted group; returns the new end in the original text. */
	private int appendGroup(TokenGroup group, String text, int lastEnd, StringBuilder markedUp, TextFragmentEx frag) {
		int start = group.getStartOffset();
		int end = group.getEndOffset();
		if (start > lastEnd)
			markedUp.append(encoder.encodeText(text.substring(lastEnd, start)));
		int tokenStart = markedUp.length();
		markedUp.append(formatter.highlightTerm(encoder.encodeText(text.substring(start, end)), group));
		// The formatter marks up only groups with a positive score.
		if (group.getTotalScore() > 0)
			frag.addTokenSpan(tokenStart, markedUp.length());
		return Math.max(lastEnd, end);
	}

	/** The maxNumFragments best fragments, by score descending; equal scores keep text order. */
	protected List<TextFragmentEx> selectBest(List<TextFragmentEx> docFrags) {
		List<TextFragmentEx> sorted = new ArrayList<>(docFrags);
		sorted.sort((l, r) -> Float.compare(r.getScore(), l.getScore()));
		int n = Math.min(Math.max(params.maxNumFragments, 0), sorted.size());
		return new ArrayList<>(sorted.subList(0, n));
	}

	/**
	 * Merges selected fragments that follow one another, until none do; the merged fragment takes
	 * the place of the better scored one and the other place becomes null.
	 */
	protected void mergeContiguous(List<TextFragmentEx> frags) {
		boolean merged;
		do {
			merged = false;
			for (int i = 0; i < frags.size(); i++) {
				for (int x = 0; x < frags.size() && frags.get(i) != null; x++) {
					TextFragmentEx a = frags.get(i);
					TextFragmentEx b = frags.get(x);
					if (b == null || a == b)
						continue;
					int firstIdx, secondIdx;
					if (a.follows(b)) {
						firstIdx = x;
						secondIdx = i;
					} else if (b.follows(a)) {
						firstIdx = i;
						secondIdx = x;
					} else {
						continue;
					}
					TextFragmentEx first = frags.get(firstIdx);
					TextFragmentEx second = frags.get(secondIdx);
					int bestIdx = first.getScore() > second.getScore() ? firstIdx : secondIdx;
					first.mergeEx(second);
					frags.set(firstIdx, null);
					frags.set(secondIdx, null);
					frags.set(bestIdx, first);
					merged = true;
				}
			}
		} while (merged);
	}
}
