/*
 * Turns search text, synonym groups and typed values into Lucene queries, and merges queries under
 * boolean and span-proximity rules. Text goes through a term reader (the stemming one or the
 * strict one) into raw segments. The segments become CommonToken values flagged as term, prefix or
 * wildcard, and those become term, phrase, fuzzy or span queries. Exact and range queries pick a
 * numeric, date, binary or string filter query once both bounds share one type. The combining
 * methods drop null and empty operands, fold match-all and match-none queries, and push negation
 * into clauses. The class's code never changes its own Opt copy; methods that need other settings
 * clone it first.
 */
package com.e1c.lucene.query;

import com.e1c.base.RangeType;
import com.e1c.base.collection.CloseableEnumeration;
import com.e1c.base.collection.ILineList;
import com.e1c.base.collection.IReadList;
import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.UnknownObjectException;
import com.e1c.base.math.IIntegerNumber;
import com.e1c.base.math.ILongNumber;
import com.e1c.base.math.INumber;
import com.e1c.base.text.TextSegment;
import com.e1c.base.time.IDateTime;
import com.e1c.core.collection.ArrayTools;
import com.e1c.core.collection.En;
import com.e1c.core.collection.IntList;
import com.e1c.core.collection.KnownSize;
import com.e1c.core.collection.LineList;
import com.e1c.core.convert.ConvertNumberToBigDecimal;
import com.e1c.core.convert.ConvertNumberToBigInteger;
import com.e1c.core.convert.ConvertNumberToDouble;
import com.e1c.core.convert.ConvertNumberToFloat;
import com.e1c.core.convert.ConvertNumberToInteger;
import com.e1c.core.convert.ConvertNumberToLong;
import com.e1c.core.convert.ConvertObjectToDate;
import com.e1c.core.convert.ConvertObjectToDateTime;
import com.e1c.core.convert.ConvertSameTypes;
import com.e1c.core.id.UuidTools;
import com.e1c.core.text.Str;
import com.e1c.fts.api.dictionaries.IWordSynonymsReader;
import com.e1c.fts.api.dictionaries.Synonym;
import com.e1c.fts.api.dictionaries.SynonymGroup;
import com.e1c.fts.api.model.SearchField;
import com.e1c.fts.api.text.AdjustedTerm;
import com.e1c.fts.api.text.CommonToken;
import com.e1c.fts.api.text.ITermReader;
import com.e1c.fts.api.text.ITokenAnalyzer;
import com.e1c.fts.api.text.TokenFlags;
import com.e1c.lucene.query.api.ILogicQueryFactory;
import com.e1c.lucene.query.api.ITermsWithConstScore;
import com.e1c.lucene.query.filters.BigDecimalExactQuery;
import com.e1c.lucene.query.filters.BigDecimalRangeQuery;
import com.e1c.lucene.query.filters.BigIntegerExactQuery;
import com.e1c.lucene.query.filters.BigIntegerRangeQuery;
import com.e1c.lucene.query.filters.BinaryExactQuery;
import com.e1c.lucene.query.filters.BinaryRangeQuery;
import com.e1c.lucene.query.filters.DateExactQuery;
import com.e1c.lucene.query.filters.DateRangeQuery;
import com.e1c.lucene.query.filters.DateTimeExactQuery;
import com.e1c.lucene.query.filters.DateTimeRangeQuery;
import com.e1c.lucene.query.filters.DoubleExactQuery;
import com.e1c.lucene.query.filters.DoubleRangeQuery;
import com.e1c.lucene.query.filters.FloatExactQuery;
import com.e1c.lucene.query.filters.FloatRangeQuery;
import com.e1c.lucene.query.filters.IntExactQuery;
import com.e1c.lucene.query.filters.IntRangeQuery;
import com.e1c.lucene.query.filters.LongExactQuery;
import com.e1c.lucene.query.filters.LongRangeQuery;
import com.e1c.lucene.text.TermReader;
import com.e1c.lucene.text.TokenAnalyzer;
import com.e1c.meta.IsFactory;
import com.e1c.meta.Nullable;
import com.e1c.meta.PassNull;
import com.e1c.meta.ReturnNull;
import com.e1c.meta.Stateless;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Function;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.queries.BoostingQuery;
import org.apache.lucene.queries.function.BoostedQuery;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.BoostQuery;
import org.apache.lucene.search.ConstantScoreQuery;
import org.apache.lucene.search.DisjunctionMaxQuery;
import org.apache.lucene.search.FuzzyQuery;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.MatchNoDocsQuery;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.SynonymQuery;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TermRangeQuery;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.search.spans.SpanMultiTermQueryWrapper;
import org.apache.lucene.search.spans.SpanNearQuery;
import org.apache.lucene.search.spans.SpanOrQuery;
import org.apache.lucene.search.spans.SpanQuery;
import org.apache.lucene.search.spans.SpanTermQuery;

/**
 * Query factory whose state is a set of final fields assigned once in the constructor. Per-call
 * settings come in as Opt arguments or fall back to the copied options field.
 */
@Stateless
public class QueryFactory implements ILogicQueryFactory {

	/**
	 * Fallback converter that getArgConverter gives priority -10, for null and for values that are
	 * neither numbers nor dates.
	 */
	protected static final ConvertSameTypes<Object> ToTheSame = new ConvertSameTypes<>(Object.class);

	/**
	 * Mutable bag of query-building settings. The fluent setters return this so calls can be
	 * chained, and cloning goes through the copy constructor, so every field copied there is kept.
	 */
	public static class Opt implements Cloneable {

		/**
		 * если <code>false</code>, то символы '*' и '?' будут считаться
		 * разделителями слов. <br>
		 * если <code>true</code>, то паттерны '*' и '?' распознаются в самой
		 * фразе. <br>
		 * по умолчанию это <code>false</code>
		 */
		public boolean patternsInPhrase = false;
		/** расстояние для проверки фраз */
		public int slop = 0;
		/** для нечеткого поиска */
		public Number fuzzy = null;
		/**
		 * Passed to newFuzzyQuery as the prefix length that must match exactly; newFuzzyQuery
		 * clamps it to the term's code-point length.
		 */
		public int fuzzyPrefixLen = 0;
		/**
		 * In wordToStemming, tokens or stems shorter than this are kept whole or turned into a
		 * prefix instead of a stem. In doStemming, abbreviations up to this length plus one are
		 * not stemmed.
		 */
		public int minAlphaPrefixLen = 2;
		public int minDigitPrefixLen = 1;
		/** использовать стемминг (true по умолчанию) */
		public boolean doStemming = true;
		/** заменять стемы на звездочку (true по умолчанию) */
		public boolean stemmingAsWildcard = true;

		/**
		 * Fluent setter, so options chain as in new Opt().slop(2).fuzzy(1).
		 */
		public Opt slop(int slop) {
			this.slop = slop;
			return this;
		}

		public Opt fuzzy(Number fuzzy) {
			this.fuzzy = fuzzy;
			return this;
		}

		public Opt doStemming(boolean doStemming) {
			this.doStemming = doStemming;
			return this;
		}

		public Opt patternsInPhrase(boolean patternsInPhrase) {
			this.patternsInPhrase = patternsInPhrase;
			return this;
		}

		public Opt stemmingAsWildcard(boolean stemmingAsWildcard) {
			this.stemmingAsWildcard = stemmingAsWildcard;
			return this;
		}

		public Opt() {
			// NOP
		}
		/**
		 * Copies all eight settings one by one; a new field must also be copied here, or clone()
		 * and the factory constructor will silently reset it to its default.
		 */
		public Opt(Opt c) {
			this.doStemming = c.doStemming;
			this.stemmingAsWildcard = c.stemmingAsWildcard;
			this.patternsInPhrase = c.patternsInPhrase;
			this.slop = c.slop;
			this.fuzzy = c.fuzzy;
			this.fuzzyPrefixLen = c.fuzzyPrefixLen;
			this.minAlphaPrefixLen = c.minAlphaPrefixLen;
			this.minDigitPrefixLen = c.minDigitPrefixLen;
		}
		/**
		 * Built on the copy constructor instead of Object.clone, so no CloneNotSupportedException
		 * handling is needed.
		 */
		@Override
		public Opt clone() {
			Opt o = new Opt(this);
			return o;
		}
	}

	/**
	 * Per-instance helper used to convert queries to spans, count negations and replace fields.
	 */
	protected final QueryTools queryTools = new QueryTools();
	protected final ITokenAnalyzer tokenAnalyzer;
	protected final ITermsWithConstScore termsWithConstScore;
	protected final Opt options;
	/**
	 * Reader used when stemming is on; it also backs isStopWord, wordToStemming and the synonym
	 * span builders whatever the options say.
	 */
	protected final ITermReader stemTermReader;
	/**
	 * Reader used for raw tokenisation and strict phrases; it is the same object as stemTermReader
	 * when both analyzers are the same instance.
	 */
	protected final ITermReader strictTermReader;

	/**
	 * One StandardAnalyzer serves both roles, so the constructor sees identical analyzers and
	 * builds a single shared term reader.
	 */
	@IsFactory
	public static QueryFactory ofStandardAnalyzer(@Nullable Opt opt) {
		Analyzer analyzer = new StandardAnalyzer();
		return new QueryFactory(opt, analyzer, analyzer);
	}

	/**
	 * Same single-analyzer setup as ofStandardAnalyzer, but with default options.
	 */
	@IsFactory
	public static ILogicQueryFactory ofLogicQueryFactory() {
		Analyzer analyzer = new StandardAnalyzer();
		return new QueryFactory(null, analyzer, analyzer);
	}

	/**
	 * Uses a new TokenAnalyzer and ITermsWithConstScore.Empty for the token classification and
	 * constant-score hooks.
	 */
	public QueryFactory(@Nullable Opt opt, Analyzer stemAnalyzer, Analyzer strictAnalyzer) {
		this(opt, stemAnalyzer, strictAnalyzer, new TokenAnalyzer(), ITermsWithConstScore.Empty);
	}

	public QueryFactory(@Nullable Opt opt, Analyzer stemAnalyzer, Analyzer strictAnalyzer, ITermsWithConstScore termsWithConstScore) {
		this(opt, stemAnalyzer, strictAnalyzer, new TokenAnalyzer(), termsWithConstScore);
	}

	/**
	 * Main constructor; the two shorter constructors delegate here.
	 */
	public QueryFactory(
		@Nullable Opt opt, 
		Analyzer stemAnalyzer, Analyzer strictAnalyzer, 
		ITokenAnalyzer tokenAnalyzer, 
		ITermsWithConstScore termsWithConstScore) 
	{
		// The caller's Opt is cloned, so changes the caller makes afterwards do not reach this
		// factory; null gives the defaults.
		this.options = opt != null ? opt.clone() : new Opt();
		// Fails fast with NullPointerException, because every token classification and every term
		// query depends on these two objects.
		this.tokenAnalyzer = Objects.requireNonNull(tokenAnalyzer);
		this.termsWithConstScore = Objects.requireNonNull(termsWithConstScore);
		this.stemTermReader = createTermReader(stemAnalyzer);
		// Identity comparison: passing the same Analyzer twice creates one reader instead of two
		// equivalent ones.
		if (stemAnalyzer == strictAnalyzer) {
			this.strictTermReader = this.stemTermReader;
		} else {
			this.strictTermReader = createTermReader(strictAnalyzer);
		}
	}

	/**
	 * Overridable hook. It is called from the constructor, so an override runs before any subclass
	 * fields are initialised and must not rely on them.
	 */
	@IsFactory
	protected ITermReader createTermReader(Analyzer analyzer) {
		return new TermReader(analyzer);
	}

	/**
	 * Returns a copy, so callers can tweak it and pass it back per call without touching the
	 * factory's settings.
	 */
	public final Opt opt() {
		return options.clone();
	}

	public final ITermReader getStemTermReader() {
		return stemTermReader;
	}

	public final ITermReader getStrictTermReader() {
		return strictTermReader;
	}

	/**
	 * Picks the reader from doStemming alone; the other Opt fields have no effect here.
	 */
	public ITermReader getTermReader(Opt opt) {
		if (opt.doStemming) {
			return stemTermReader;
		}
		return strictTermReader;
	}

	/**
	 * Разбивка фразы на термы без расширенного синтаксиса поиска.
	 * <p>
	 * Интервалы заполняются пустыми строками.
	 * </p>
	 * 
	 * @param field - поле поиска
	 * @param phrase - фраза для поиска
	 * @return список терминов
	 */
	public ILineList<String> splitToTerms(String field, String phrase) {
		// Uses the factory options to choose between the stemming and the strict reader.
		return splitToTerms(field, getTermReader(options), phrase);
	}

	/**
	 * Разбивка фразы на термы без расширенного синтаксиса поиска.
	 * <p>
	 * Интервалы заполняются пустыми строками.
	 * </p>
	 * 
	 * @param field - поле поиска
	 * @param termReader - разбиватель фразы
	 * @param phrase - фраза для поиска
	 * @return список терминов
	 */
	protected ILineList<String> splitToTerms(String field, ITermReader termReader, String phrase) {

		// Each output entry is one position; an empty string marks a position that holds no term.
		LineList<String> terms = new LineList<>();
		// Zero-length segment at 0, so the first gap is measured from the start of the phrase.
		TextSegment prev = TextSegment.empty(phrase, 0);

		// try-with-resources closes the lazy enumeration even if a term read throws.
		try (CloseableEnumeration<AdjustedTerm> en = termReader.getLazyTerms(phrase, 0, phrase.length(), field)) {
			while (en.hasMoreElements()) {
				AdjustedTerm term = en.nextElement();
				// Adds the '?' placeholder words found in the gap since the previous term. Example
				// with "a ? b": if the reader gives "b" step 1, countSteps(" ? ") adds 1, so one
				// empty string and then "b" are added, giving ["a", "", "b"].
				term.step += countSteps(phrase, prev.end, term.original.start);
				for (; term.step > 1; term.step--)
					terms.add("");
				// A step of 0 means the reader put this term at the same position as the previous
				// one, so nothing is added; prev still moves forward.
				if (term.step == 1)
					terms.add(term.adjusted);
				prev = term.original;
			}
		}

		return terms;
	}

	/**
	 * Разбивка фразы на токены с учетом паттернов '*' и '?'.
	 *
	 * @param field - поле поиска
	 * @param phrase - фраза
	 * @return список токенов
	 */
	public ILineList<TextSegment> splitToRawPatterns(String field, String phrase) {

		// Positions of every '*' and '?' in the phrase; the asterisk positions are used later to
		// stretch tokens back over the stars.
		IntList asterisks = Str.findAllChars(phrase, '*');
		IntList questions = Str.findAllChars(phrase, '?');

		// With no pattern characters, plain tokenisation on the strict reader is enough.
		if (questions.isEmpty() && asterisks.isEmpty()) {
			return splitToRawTokens(field, new LineList<>(), phrase, 0, phrase.length());
		}

		// Порядок обработки:
		// 1. заменить * и ? ближайшим смежным символом
		// 2. найти токены для новой строки
		// 3. для токенов, где в текущей строке есть паттерны:
		// - нацелить токен на исходный текст
		String curedPhrase = concealPatterns(phrase, questions, asterisks);
		// The tokens are segments of curedPhrase; each is replaced below by a segment of the
		// original phrase with the same or a wider span.
		LineList<TextSegment> tokens = new LineList<>();
		splitToRawTokens(field, tokens, curedPhrase, 0, curedPhrase.length());

		int[] iAsterisks = asterisks.data();
		int iAsterisksCount = asterisks.size();
		// Cursor into the asterisk positions, shared by all tokens, so each asterisk is looked at
		// while walking tokens left to right and the cursor only moves forward.
		int ia = 0;

		int s = tokens.size();
		for (int i = 0; i < s; i++) {
			TextSegment phantom = tokens.get(i);
			
			// на всякий случай проверка
			if (phantom.length() == 1) {
				// A lone one-character token that was a '*' or '?' in the source, which
				// concealPatterns had replaced by 'W', is turned into an empty placeholder.
				char c = phrase.charAt(phantom.start);
				if (c == '*' || c == '?') {
					tokens.set(i, TextSegment.empty(phrase, phantom.start));
					continue;
				}
			}

			int segStart = phantom.start;
			int segEnd = phantom.end;
			for(;;) {
				// Walks the asterisk positions against the current token. For "doc* file" the star
				// at 3 sits at the end of "doc" [0,3], so segEnd becomes 4 and the token maps back
				// to "doc*".
				if (ia < iAsterisksCount) {
					final int pos = iAsterisks[ia];
					// An asterisk before the token is skipped; if it touches the token's start, as
					// in "*doc", the segment grows one character to the left.
					if (phantom.start > pos) {
						if (phantom.start - 1 == pos)
							segStart--;
						ia++;
						continue;
					}
					// An asterisk inside the token (pos < end) is already covered by the token
					// span, so the cursor just advances. For "do*c" the star was concealed as 'o',
					// so the token covers it directly.
					if (phantom.end >= pos) {
						if (phantom.end != pos) {
							ia++;
							continue;					
						}
						// A star right after the token is included, but the cursor stays on it, so
						// the next token can still grow leftward over the same star.
						segEnd++;
					}
				}
				// A segment made only of pattern characters carries no word, so it becomes an
				// empty placeholder at the token's position.
				if (Str.isAllTrue(phrase, segStart, segEnd, c -> c == '?' || c == '*')) {
					tokens.set(i, TextSegment.empty(phrase, phantom.start));
					break;
				}
				TextSegment original = new TextSegment(phrase, segStart, segEnd);
				tokens.set(i, original);
				break;
			}
		}

		return tokens;
	}

	/**
	 * Replaces each pattern character with a real character so the analyzer keeps word boundaries
	 * intact. Asterisks are done first, so the '?' replacement search may already see replaced
	 * asterisks as neighbours.
	 */
	protected String concealPatterns(String text, IntList questions, IntList asterisks) {
		char[] chars = text.toCharArray();
		char c;
		int[] indices = asterisks.data();
		final int s = asterisks.size();
		for (int i = 0; i < s; i++) {
			int iChar = indices[i];
			c = findNearestCharToReplaceAsterisk(chars, iChar);
			chars[iChar] = c;
		}
		indices = questions.data();
		final int s1 = questions.size();
		for (int i = 0; i < s1; i++) {
			int iChar = indices[i];
			c = findNearestCharToReplaceQuestion(chars, iChar);
			chars[iChar] = c;
		}
		return new String(chars);
	}

	/**
	 * Picks the left neighbour if it is a letter or digit, otherwise the first letter or digit to
	 * the right, otherwise 'W'. For "d?c" the left 'd' is used, giving "ddc", so the analyzer sees
	 * one word.
	 */
	private char findNearestCharToReplaceQuestion(char[] str, int iQuestion) {
		char c;
		int a = iQuestion - 1;
		if (a >= 0) {
			c = str[a];
			if (Character.isLetterOrDigit(c))
				return c;
		}
		for (a = iQuestion + 1; a < str.length; a++) {
			c = str[a];
			if (Character.isLetterOrDigit(c))
				return c;
		}
		return 'W';
	}

	/**
	 * Decides whether a star is part of a word. Boundaries on both sides (e.g. a standalone "*")
	 * give 'W', so it becomes a one-letter token. Letters on both sides ("do*c") give a
	 * neighbouring letter, joining the halves. A letter on one side only ("doc*") gives a space,
	 * splitting it off.
	 */
	private char findNearestCharToReplaceAsterisk(char[] str, int iAsterisk) {
		char c;
		int a;
		// A start or end of text counts as a boundary, as does any character that is not a letter
		// or digit.
		boolean leftBound = (a = iAsterisk - 1) < 0;
		if(false == leftBound) {
			c = str[a];
			leftBound = Character.isWhitespace(c) || false == Character.isLetterOrDigit(c);
		}
		boolean rightBound = (a = iAsterisk + 1) >= str.length;
		if(false == rightBound) {
			c = str[a];
			rightBound = Character.isWhitespace(c) || false == Character.isLetterOrDigit(c);
		}
		if(leftBound && rightBound) {
			return 'W';
		}
		if(false == leftBound && false == rightBound) {
			return findNearestCharToReplaceQuestion(str, iAsterisk);
		}
		return ' ';
	}

	/**
	 * Формирование списка сегментов, каждый из которых - отдельное слово.
	 * <p>
	 * Интервалы заполняются пустыми сегментами.
	 * </p>
	 * 
	 * @param <TList>
	 * @param field - поле поиска
	 * @param out - выходной список сегментов
	 * @param phrase - исходная фраза
	 * @param start - стартовая позиция
	 * @param length - длина обрабатываемого фрагмента
	 */
	protected <TList extends List<TextSegment>> TList splitToRawTokens(String field, TList out, String phrase, int start, int length) {

		// Gaps are measured from the start of the phrase, not from start, which matters only when
		// start is not 0.
		TextSegment prev = TextSegment.empty(phrase, 0);

		try (CloseableEnumeration<AdjustedTerm> en = strictTermReader.getLazyTerms(phrase, start, length, field)) {
			while (en.hasMoreElements()) {
				AdjustedTerm term = en.nextElement();
				// Terms at the same position as the previous one are skipped, so the output keeps
				// one segment per position.
				if (term.step == 0)
					continue;
				// Each '?' word between the previous and the current term adds one empty segment,
				// keeping positions aligned for later slop calculations.
				term.step += countSteps(phrase, prev.end, term.original.start);
				for (; term.step > 1; term.step--)
					out.add(TextSegment.empty(term.original));
				out.add(term.original);
				prev = term.original;
			}
		}

		return out;
	}

	/**
	 * Counts the words made only of '?' (and possibly '*') that stand between whitespace in
	 * phrase[start, end). Example: " ? " returns 1, " ?? x " returns 1, and " * " returns 0
	 * because a step must start with '?'. Fewer than 3 characters cannot hold space, '?' and
	 * space, so 0 is returned at once.
	 */
	public static int countSteps(String phrase, int start, int end) {
		if (end - start < 3)
			return 0;
		int state = 0;
		int slop = 0;
		while (start < end) {
			char c = phrase.charAt(start++);
			// State 0 is inside ordinary text; only whitespace (code 0x20 or lower) moves on to
			// state 1.
			if (state == 0) {
				if (c <= 0x20)
					state = 1;
				continue;
			}
			// State 1 follows whitespace: a '?' starts a placeholder word (state 2), spaces and
			// '*' keep waiting, any other character goes back to state 0.
			if (state == 1) {
				if (c == '?') {
					state = 2;
					continue;
				}
				if (c <= 0x20 || c == '*')
					continue;
				state = 0;
				continue;
			}
			// State 2 is inside a placeholder word; whitespace closes it and counts one step,
			// while any other character other than '?' or '*' cancels it.
			if (c <= 0x20) {
				slop++;
				state = 1;
				continue;
			}
			if (c == '?' || c == '*')
				continue;
			state = 0;
		}
		return slop;
	}

	/**
	 * Turns one word into stem tokens. With stemmingAsWildcard on, stems become prefix or wildcard
	 * tokens so other word forms also match. An empty result tells the caller the word is a stop
	 * word to be replaced by a gap.
	 */
	protected CommonToken[] wordToStemming(String field, CommonToken word, Opt opt) {
		ILineList<AdjustedTerm> terms = stemTermReader.getTerms(word.token, field);
		if (terms.isEmpty())
			return new CommonToken[0];
		// A word shorter than minAlphaPrefixLen is too short for a useful stem prefix, so it is
		// searched as its lowercase self; with the default 2, one-letter words stay exact.
		if (opt.stemmingAsWildcard && word.token.length() < opt.minAlphaPrefixLen)
			return new CommonToken[] { toLowerCase(word) };
		AdjustedTerm first = terms.get(0);
		if (terms.size() == 1) {
			if (opt.stemmingAsWildcard) {
				CommonToken result;
				// A stem shorter than minAlphaPrefixLen would make too broad a prefix, so the
				// whole lowercase word gets the Prefix flag instead.
				if (first.adjusted.length() < opt.minAlphaPrefixLen)
					result = new CommonToken(word.behind, word.token.toLowerCase(), word.ahead, word.flags.or(TokenFlags.Prefix));
				else
					result = adjustedTermToWildcardToken(first, null);
				return new CommonToken[] { result };
			}
			return new CommonToken[] { new CommonToken(first.adjusted, TokenFlags.Term) };
		}
		// Keeps the first term plus every term that opens a new position; extra same-position
		// forms after the first are dropped.
		terms.filter(t -> {
			AdjustedTerm e = (AdjustedTerm) t;
			return e == first || e.step > 0;
		});
		CommonToken[] result = new CommonToken[terms.size()];
		// Each term is converted with the next term in view, because adjustedTermToWildcardToken
		// uses overlap with the next term to choose between an exact term and a prefix.
		if (opt.stemmingAsWildcard) {
			for (int i = 0; i < result.length; i++) {
				final AdjustedTerm cur = terms.get(i);
				final int iNext = i + 1;
				final AdjustedTerm next = iNext < result.length ? terms.get(iNext) : null;
				result[i] = adjustedTermToWildcardToken(cur, next);
			}
		} else {
			for (int i = 0; i < result.length; i++) {
				result[i] = new CommonToken(terms.get(i).adjusted, TokenFlags.Term);
			}
		}
		return result;
	}

	/**
	 * Splits the token with the phrase splitter, so one input may give several tokens.
	 */
	public ILineList<CommonToken> convertToken(String field, String token, Opt opt) {
		return splitPhraseToTokens(field, token, opt);
	}

	public ILineList<CommonToken> convertToken(String field, String token) {
		return convertToken(field, token, options);
	}

	/**
	 * Rejects stemming step by step: not wanted, not a plain Term, a number, digits ending in a
	 * digit, '%' or '$' or followed by '-' or '_', glued to a letter or digit, a short
	 * abbreviation, fuzzy search, or last two characters not both letters. Example: "cats" passes
	 * the last-character check, while "abc1" fails it because of the digit.
	 */
	public boolean doStemming(CommonToken token, Opt opt) {
		if (!opt.doStemming)
			return false;
		if (!token.flags.hasExact(TokenFlags.Term))
			return false;
		if (token.flags.hasExact(TokenFlags.Number))
			return false;
		if (token.flags.hasExact(TokenFlags.Digits)) {
			final char last = Str.lastChar(token.token);
			if (Character.isDigit(last) || last == '%' || last == '$')
				return false;
			if (token.ahead == '-' || token.ahead == '_')
				return false;
		}
		if (Character.isLetterOrDigit(token.ahead) || Character.isLetterOrDigit(token.behind)) {
			return false;
		}
		if (token.flags.hasExact(TokenFlags.Abbr) && token.token.length() <= opt.minAlphaPrefixLen + 1) {
			return false;
		}
		if (opt.fuzzy != null) {
			return false;
		}
		if (token.token.length() > 2) {
			char c = token.token.charAt(token.token.length() - 2);
			if (!Character.isLetter(c))
				return false;
			c = token.token.charAt(token.token.length() - 1);
			if (!Character.isLetter(c))
				return false;
		}
		return true;
	}

	/**
	 * Keeps flags and neighbours and lowercases only the text, with the default locale rules of
	 * String.toLowerCase().
	 */
	public static CommonToken toLowerCase(CommonToken t) {
		return new CommonToken(t.behind, t.token.toLowerCase(), t.ahead, t.flags);
	}

	public ILineList<CommonToken> splitPhraseToTokens(String field, String phrase) {
		return splitPhraseToTokens(field, phrase, this.options);
	}

	/**
	 * Produces one CommonToken per position. Empty tokens keep the place of gaps, stop words and
	 * patterns-only segments, so span and phrase builders can turn them into slop.
	 */
	public ILineList<CommonToken> splitPhraseToTokens(String field, String phrase, Opt opt) {

		ILineList<TextSegment> rawTokens;
		// With patternsInPhrase, '*' and '?' stay inside tokens; otherwise the analyzer treats
		// them as separators.
		if (opt.patternsInPhrase) {
			rawTokens = splitToRawPatterns(field, phrase);
		} else {
			rawTokens = splitToRawTokens(field, new LineList<>(), phrase, 0, phrase.length());
		}
		LineList<CommonToken> result = new LineList<>(rawTokens.size());

		for (TextSegment curSeg : rawTokens) {
			if (curSeg == null)
				continue;
			// Neighbouring characters, with ' ' passed as the fallback; doStemming and the fuzzy
			// span logic look at them.
			char behind = curSeg.behindChar(' ');
			char ahead = curSeg.aheadChar(' ');
			String token = curSeg.toString();
			// An empty segment stands for a gap and becomes a flagless empty token at the same
			// index.
			if (token.isEmpty()) {
				result.add(new CommonToken(behind, "", ahead, TokenFlags.None));
				continue;
			}
			TokenFlags flags = tokenAnalyzer.analyseToken(token);
			CommonToken word = new CommonToken(behind, token, ahead, flags);
			// Stemmed words may expand to several tokens; a word that yields no stems at all is
			// kept as a gap.
			if (doStemming(word, opt)) {
				final CommonToken[] wordParts = wordToStemming(field, word, opt);
				if (wordParts.length == 0) {
					result.add(new CommonToken(behind, "", ahead, TokenFlags.None));
					continue;
				} else {
					result.addAll(wordParts);
					continue;
				}
			}
			// skip stop-words
			if (flags.hasExact(TokenFlags.Abbr) && isStopWord(field, word.token)) {
				// An abbreviation that the stemming reader drops entirely is treated as a stop
				// word and replaced by a gap.
				result.add(new CommonToken(behind, "", ahead, TokenFlags.None));
				continue;
			}
			// The query builders add the '*' themselves, so the trailing '*' is removed from the
			// text and kept only as the Prefix flag.
			if (flags.hasExact(TokenFlags.Prefix)) {
				token = Str.trimSuffix(token, "*");
			} else if (flags.hasExact(TokenFlags.Wildcard) && isPatternLikeQuestion(token)) {
				// A pattern ending in one '?' with no other pattern characters, such as "doc?", is
				// turned into a prefix search for "doc".
				token = Str.trimSuffix(token, "?");
				flags = TokenFlags.Prefix;
			}
			// Lowercased here because index terms are compared as exact strings.
			result.add(new CommonToken(behind, token.toLowerCase(), ahead, flags));
		}
		return result;
	}

	/**
	 * A token counts as a stop word when the stemming reader yields no terms for it at all.
	 */
	protected boolean isStopWord(String field, String token) {
		try (CloseableEnumeration<AdjustedTerm> terms = stemTermReader.getLazyTerms(token, field)) {
			return !terms.hasMoreElements();
		}
	}

	/**
	 * Expects a non-empty pattern; true only when the last character is '?' and no '*' or '?'
	 * comes before it.
	 */
	protected final boolean isPatternLikeQuestion(String pattern) {
		if (pattern.charAt(pattern.length() - 1) != '?')
			return false;
		final int l = pattern.length() - 1;
		for (int i = 0; i < l; i++) {
			final char c = pattern.charAt(i);
			if (c == '*' || c == '?')
				return false;
		}
		return true;
	}

	public Query phraseToQuery(String field, ILineList<CommonToken> phrase, Opt opt) {
		// A fuzzy setting forces the span path even when all tokens are plain terms, because fuzzy
		// matching inside a phrase needs span multi-term wrappers.
		if (isAllTerms(phrase) && opt.fuzzy == null) {
			return newPhraseQuery(field, phrase, opt.slop);
		}
		return newSpanNearQuery(field, phrase, opt);
	}

	public Query phraseToQuery(String field, String phrase, Opt opt) {
		ILineList<CommonToken> tokens = splitPhraseToTokens(field, phrase, opt);
		return phraseToQuery(field, tokens, opt);
	}

	public final Query phraseToQuery(String field, String phrase) {
		return phraseToQuery(field, phrase, options);
	}

	/**
	 * Matches a hashtag written with or without '#': both lowercase forms go into one SynonymQuery
	 * at the same position. "#Java" and "java" give the same pair.
	 */
	public Query hashTagToQuery(String field, String hashTag) {
		final String sharpToken, noSharpToken;
		if (hashTag.startsWith("#")) {
			sharpToken = hashTag;
			noSharpToken = hashTag.substring(1);
		} else {
			noSharpToken = hashTag;
			sharpToken = "#" + hashTag;
		}
		String lowerSharpToken = sharpToken.toLowerCase();
		String lowerNoSharpToken = noSharpToken.toLowerCase();
		// A bare "#" leaves nothing after the sign, so there is nothing to search.
		if (lowerNoSharpToken.isEmpty())
			return EmptyQuery.Instance;
		// SynonymQuery scores both forms as one term, so a document holding either form scores the
		// same.
		return new SynonymQuery(new Term(field, lowerSharpToken), new Term(field, lowerNoSharpToken));
	}

	/**
	 * Splits the token with the given options and builds the simplest query: one token gives a
	 * single token query, several give a phrase or span-near query.
	 */
	public Query tokenToQuery(String field, String token, Opt opt) {
		List<CommonToken> tokens = convertToken(field, token, opt);
		if (tokens.size() == 0)
			return EmptyQuery.Instance;
		if (tokens.size() == 1)
			return tokenToQuery(field, tokens.get(0), opt);
		// Without fuzzy and with only exact terms, a PhraseQuery is enough; otherwise spans are
		// needed for prefix, wildcard or fuzzy parts.
		if (isAllTerms(tokens) && opt.fuzzy == null)
			return newPhraseQuery(field, tokens, opt.slop);
		return newSpanNearQuery(field, tokens, opt);
	}

	public Query tokenToQuery(String field, String token) {
		return tokenToQuery(field, token, options);
	}

	/**
	 * Генерация запросов из словоформ синонимов с пропуском определенного.
	 * <p>
	 * Всегда будет использоваться стемминг.
	 * </p>
	 * 
	 * @param field - поле поиска
	 * @param synonyms - группа синонимов
	 * @param iSkipSynonym - пропускать синоним
	 * @return запрос
	 */
	public Query synonymsToQuery(String field, SynonymGroup synonyms, int iSkipSynonym) {
		// Counts plain TermQuery results, so that a group made only of single terms can become one
		// SynonymQuery.
		int countTerms = 0;
		Opt opt = this.options;
		// The factory options are cloned only when they must change, so synonym text is always
		// stemmed and never read as a pattern.
		if (opt.patternsInPhrase || opt.doStemming == false) {
			opt = this.options.clone();
			opt.patternsInPhrase = false;
			opt.doStemming = true;
		}
		List<Query> queries = new ArrayList<>(synonyms.size());
		int index = 0;
		for (Synonym syn : synonyms) {
			// iSkipSynonym is compared with the position in iteration order; -1 skips nothing.
			if (index++ == iSkipSynonym)
				continue;
			Query q = synonymToQuery(field, syn, opt);
			// Synonyms made only of stop words give empty queries and are left out.
			if (EmptyQuery.isEmpty(q))
				continue;
			queries.add(q);
			// A term wrapped in ConstantScoreQuery does not count here, so such a group is
			// combined with OR instead.
			if (q instanceof TermQuery) {
				countTerms++;
			}
		}
		if (queries.isEmpty())
			return EmptyQuery.Instance;
		if (queries.size() == 1)
			return queries.get(0);
		// All results are TermQuery, so the casts below hold and the terms share one position in a
		// SynonymQuery.
		if (countTerms == queries.size()) {
			Term[] terms = new Term[countTerms];
			for (int i = 0; i < countTerms; i++) {
				terms[i] = ((TermQuery) queries.get(i)).getTerm();
			}
			return new SynonymQuery(terms);
		}
		return combineShouldQueries(queries);
	}

	/**
	 * Конвертирование обычного запроса к полю в непрерывную фразу.
	 * <p>
	 * Полезно, когда обычная фраза разбивается на несколько запросов, но нужен
	 * поиск слов подряд.
	 * </p>
	 * 
	 * @param booleanQuery
	 * @param slop
	 * @return запрос или NULL.
	 */
	@ReturnNull
	public Query tryConvertBooleanQueryToPhrase(Query booleanQuery, int slop) {
		// Constant-score and boost wrappers are peeled off, and the inner boolean query is the one
		// rewritten.
		if (booleanQuery instanceof ConstantScoreQuery) {
			booleanQuery = ((ConstantScoreQuery) booleanQuery).getQuery();
			return tryConvertBooleanQueryToPhrase(booleanQuery, slop);
		}
		if (booleanQuery instanceof BoostQuery) {
			booleanQuery = ((BoostQuery) booleanQuery).getQuery();
			return tryConvertBooleanQueryToPhrase(booleanQuery, slop);
		}
		if (!(booleanQuery instanceof BooleanQuery))
			return null;
		if (EmptyQuery.isEmpty(booleanQuery))
			return null;
		// The anonymous subclass of BooleanSequenceRewriter supplies rewriteSequence for each run
		// of consecutive terms the rewriter finds.
		BooleanSequenceRewriter rewriter = new BooleanSequenceRewriter(this, 2, this.options) {
			@Override
			public Query rewriteSequence(SimpleSequence sequence) {
				// Sequences with a prefix term cannot be a PhraseQuery, so each term becomes a
				// span (prefix terms through SpanMultiTermQueryWrapper), joined in an ordered
				// SpanNearQuery with the given slop.
				if (sequence.hasPrefix) {
					List<SpanQuery> spans = new ArrayList<>();
					for (TermFromQuery term : sequence.terms) {
						if (term.isPrefix) {
							spans.add(new SpanMultiTermQueryWrapper<>(QueryFactory.this.newPrefixQuery(term.term)));
						} else {
							spans.add(new SpanTermQuery(term.term));
						}
					}
					return new SpanNearQuery(spans.toArray(new SpanQuery[0]), slop, true);
				}
				PhraseQuery.Builder builder = new PhraseQuery.Builder();
				for (TermFromQuery t : sequence.terms) {
					builder.add(t.term);
				}
				builder.setSlop(slop);
				return builder.build();
			}
		};
		Query resultQuery = rewriter.rewriteTermSequence((BooleanQuery) booleanQuery);
		// Getting the same instance back means nothing was rewritten, which this method reports as
		// null.
		return resultQuery == booleanQuery ? null : resultQuery;
	}

	/**
	 * Null and empty tokens are ignored, so an array holding only gaps also returns true.
	 */
	public boolean isAllTerms(CommonToken[] tokens) {
		for (CommonToken p : tokens) {
			if (p != null && !p.isEmpty()) {
				if (false == p.flags.hasExact(TokenFlags.Term))
					return false;
			}
		}
		return true;
	}

	/**
	 * Same check as the array overload, for any Iterable of tokens.
	 */
	public boolean isAllTerms(Iterable<CommonToken> tokens) {
		for (CommonToken p : tokens) {
			if (p != null && !p.isEmpty()) {
				if (false == p.flags.hasExact(TokenFlags.Term))
					return false;
			}
		}
		return true;
	}

	/**
	 * Nulls are skipped; at least one TermQuery is required, so an empty or all-null input returns
	 * false.
	 */
	public boolean isAllTermQuery(Iterable<? extends Query> queries) {
		int count = 0;
		for (Query p : queries) {
			if (p == null)
				continue;
			if (p instanceof TermQuery)
				count++;
			else
				return false;
		}
		return count > 0;
	}

	/**
	 * Chooses how a stem is matched against the index. Example: "Cats" stemmed to "cat" loses one
	 * character and the stem starts the word, so a "cat" prefix results. For "redo" with stem "do"
	 * the stem starts at 2 and nothing follows it, giving "*do". For "redone" with stem "don" one
	 * removed character follows, giving "*don*".
	 */
	protected CommonToken adjustedTermToWildcardToken(final AdjustedTerm cur, final AdjustedTerm next) {
		int count = cur.original.length() - cur.adjusted.length();
		if (count > 0) {
			String origin = cur.original.toString().toLowerCase();
			// The search uses the lowercase original, because stems are compared with lowercase
			// text.
			int start = origin.indexOf(cur.adjusted);
			if (start == 0)
				return new CommonToken(cur.adjusted, TokenFlags.Prefix);
			if (start > 0) {
				if (count - start > 0)
					return new CommonToken(Str.concat("*", cur.adjusted, "*"), TokenFlags.Wildcard);
				return new CommonToken("*" + cur.adjusted, TokenFlags.Wildcard);
			}
			// A stem not found in the original spelling falls back to a prefix of the stem.
			return new CommonToken(cur.adjusted, TokenFlags.Prefix);
		} else {
			// A stem as long as the word is kept exact only when the next term overlaps or touches
			// it; otherwise it is widened to a prefix.
			if (next != null && cur.original.end >= next.original.start)
				return new CommonToken(cur.adjusted, TokenFlags.Term);
			return new CommonToken(cur.adjusted, TokenFlags.Prefix);
		}
	}

	public final Query newTermQuery(String field, String term) {
		return newTermQueryInternal(new Term(field, term), term);
	}

	/**
	 * The original text decides whether the term should score as a constant, through
	 * termsWithConstScore.
	 */
	protected Query newTermQueryInternal(final Term term, final String originTerm) {
		Query query = new TermQuery(term);
		if (termsWithConstScore.needConstScore(originTerm))
			query = new ConstantScoreQuery(query);
		return query;
	}

	/**
	 * Chooses the exact-match query by the runtime type of value. The Number checks run first, so
	 * a Number that is also IDateTime takes the date-time query there. Other Number types, such as
	 * Short or Byte, throw UnknownObjectException.
	 */
	@Override
	public Query newExactQuery(String field, Object value) {
		if (value instanceof Number) {
			if (value instanceof Integer || value instanceof IIntegerNumber) {
				return new IntExactQuery(field, ((Number) value).intValue());
			}
			if (value instanceof Long || value instanceof ILongNumber) {
				return new LongExactQuery(field, ((Number) value).longValue());
			}
			if (value instanceof Float) {
				return new FloatExactQuery(field, (float) value);
			}
			if (value instanceof Double)
				return new DoubleExactQuery(field, (double) value);
			if (value instanceof BigInteger)
				return new BigIntegerExactQuery(field, (BigInteger) value);
			if (value instanceof BigDecimal)
				return new BigDecimalExactQuery(field, (BigDecimal) value);
			if (value instanceof IDateTime)
				return new DateTimeExactQuery(field, (IDateTime) value);
			throw new UnknownObjectException(value.getClass());
		}
		if (value instanceof String)
			return newTermQuery(field, (String) value);
		// Arrays and iterables of strings are exact phrases with slop 0.
		if (value instanceof String[])
			return newPhraseQuery(field, 0, (String[]) value);
		if (value instanceof Iterable) {
			return newPhraseQuery(field, (Iterable<?>) value, 0);
		}
		// IReadList is adapted to an Iterable over its enumeration, so it takes the same phrase
		// path.
		if (value instanceof IReadList) {
			return newPhraseQuery(field, () -> En.toIter(((IReadList<?>) value).getEnumeration()), 0);
		}
		if (value instanceof IDateTime) {
			return new DateTimeExactQuery(field, (IDateTime) value);
		}
		// Reached only by INumber values that are not java.lang.Number; an INumber that is neither
		// integer nor long falls through to the toString term below.
		if (value instanceof INumber) {
			if (value instanceof IIntegerNumber)
				return new IntExactQuery(field, ((IIntegerNumber) value).intValue());
			if (value instanceof ILongNumber)
				return new LongExactQuery(field, ((ILongNumber) value).longValue());
		}
		if (value instanceof Date) {
			return new DateExactQuery(field, (Date) value);
		}
		if (value instanceof byte[]) {
			return new BinaryExactQuery(field, (byte[]) value);
		}
		if (value instanceof UUID) {
			return new BinaryExactQuery(field, UuidTools.toBytes((UUID) value));
		}
		// Booleans are stored as integers, true as 1 and false as 0.
		if (value instanceof Boolean) {
			return new IntExactQuery(field, ((Boolean) value).booleanValue() ? 1 : 0);
		}
		// Null matches nothing and gives the empty query instead of throwing.
		if (value == null)
			return EmptyQuery.Instance;
		String term = value.toString();
		if (Str.isEmpty(term))
			return EmptyQuery.Instance;
		return newTermQuery(field, term);
	}

	public Query newPhraseQuery(String field, int slop, String... terms) {
		return newPhraseQuery(field, Arrays.asList(terms), slop);
	}

	/**
	 * Splits with the strict (non-stemming) reader, so exact word forms must match in sequence.
	 */
	public Query newStrictPhraseQuery(String field, String wholePhrase, int slop) {
		ILineList<String> terms = splitToTerms(field, strictTermReader, wholePhrase);
		return newPhraseQuery(field, terms, slop);
	}

	public Query newStemPhraseQuery(String field, String wholePhrase, int slop) {
		ILineList<String> terms = splitToTerms(field, stemTermReader, wholePhrase);
		return newPhraseQuery(field, terms, slop);
	}

	/**
	 * Builds a PhraseQuery with explicit positions: null or empty items take a position but add no
	 * term. ["a", "", "b"] puts "a" at 0 and "b" at 2. A single term falls back to a term query,
	 * no terms give the empty query.
	 */
	public Query newPhraseQuery(String field, Iterable<?> terms, int slop) {
		final PhraseQuery.Builder builder = new PhraseQuery.Builder();
		int count = 0;
		Term firstTerm = null;
		String firstTermText = null;
		int pos = 0;
		for (Object o : terms) {
			final String s = o == null ? "" : o.toString();
			if (s.isEmpty()) {
				pos++;
				continue;
			}
			final Term term = new Term(field, s);
			if (firstTerm == null) {
				firstTerm = term;
				firstTermText = s;
			}
			builder.add(term, pos++);
			count++;
		}
		// One real term needs no phrase, and the term path keeps the constant-score wrapping.
		if (count == 1)
			return newTermQueryInternal(firstTerm, firstTermText);
		if (count == 0)
			return EmptyQuery.Instance;
		builder.setSlop(slop);
		return builder.build();
	}

	/**
	 * The trailing '*' is removed because PrefixQuery already matches any continuation.
	 */
	public PrefixQuery newPrefixQuery(String field, String prefix) {
		prefix = Str.trimSuffix(prefix, "*");
		final Term term = new Term(field, prefix);
		return newPrefixQuery(term);
	}

	public PrefixQuery newPrefixQuery(Term prefix) {
		return new PrefixQuery(prefix);
	}

	/**
	 * The fuzzy settings come from opt.
	 */
	public final Query tokenToQuery(String field, CommonToken token, Opt opt) {
		return tokenToQuery(field, token, opt.fuzzy, opt.fuzzyPrefixLen);
	}

	public final Query tokenToQuery(String field, CommonToken token) {
		return tokenToQuery(field, token, null, 0);
	}

	/**
	 * Flags are checked in the order Prefix, Wildcard, Term, so a token carrying several flags
	 * takes the first match. A token with none of these flags gives the empty query.
	 */
	public Query tokenToQuery(String field, CommonToken token, @Nullable Number fuzzy, int fuzzyPrefixLen) {
		if (token.isEmpty())
			return EmptyQuery.Instance;
		if (token.flags.hasExact(TokenFlags.Prefix)) {
			return newPrefixQuery(field, token.token);
		}
		if (token.flags.hasExact(TokenFlags.Wildcard)) {
			final Term term = new Term(field, token.token);
			return new WildcardQuery(term);
		}
		if (token.flags.hasExact(TokenFlags.Term)) {
			if (fuzzy == null)
				return newTermQuery(field, token.token);
			return newFuzzyQuery(field, token.token, fuzzy, fuzzyPrefixLen);
		}
		return EmptyQuery.Instance;
	}

	/**
	 * Fuzziness is applied to a term only where it stands as a separate word. A term separated on
	 * both sides keeps fuzziness. A term glued to a preceding pattern token drops it.
	 */
	protected SpanQuery tokenToSpanQuery(String field, @Nullable CommonToken prevToken, CommonToken curToken, Opt opt) {
		if (curToken == null)
			return EmptyQuery.spanQuery();
		if (opt.fuzzy != null && curToken.flags.hasExact(TokenFlags.Term)) {
			// слово отделено разделителями с обеих сторон
			final boolean termSeparated = isFuzzyTermSplitter(curToken.behind) 
					&& isFuzzyTermSplitter(curToken.ahead);
			if (termSeparated) {
				return tokenToSpanQuery(field, curToken, opt);
			}
			// после паттерна нечеткость не применяется
			if (prevToken != null && prevToken.flags.hasExact(TokenFlags.Pattern)) {
				// A cloned Opt carries the change, so neither the caller's settings nor later
				// tokens are affected.
				opt = opt.clone().fuzzy(null);
			}
			return tokenToSpanQuery(field, curToken, opt);
		} else {
			return tokenToSpanQuery(field, curToken, opt);
		}
	}
	
	/**
	 * Span counterpart of tokenToQuery: multi-term queries (prefix, wildcard, fuzzy) are wrapped
	 * so they can sit inside span-near queries.
	 */
	protected SpanQuery tokenToSpanQuery(String field, CommonToken token, Opt opt) {
		if (token.isEmpty())
			return EmptyQuery.spanQuery();
		if (token.flags.hasExact(TokenFlags.Prefix)) {
			return new SpanMultiTermQueryWrapper<>(newPrefixQuery(field, token.token));
		}
		if (token.flags.hasExact(TokenFlags.Wildcard)) {
			final Term term = new Term(field, token.token);
			return new SpanMultiTermQueryWrapper<>(new WildcardQuery(term));
		}
		if (token.flags.hasExact(TokenFlags.Term)) {
			if (opt.fuzzy == null)
				return new SpanTermQuery(new Term(field, token.token));
			final FuzzyQuery fq = newFuzzyQuery(field, token.token, opt.fuzzy, opt.fuzzyPrefixLen);
			return new SpanMultiTermQueryWrapper<>(fq);
		}
		return EmptyQuery.spanQuery();
	}

	/**
	 * Letters and digits, and the joiners '-', '&', '_', '#', '@', do not separate words for fuzzy
	 * matching; anything else does. So "x-ray" is glued, while "x ray" is separated.
	 */
	public boolean isFuzzyTermSplitter(final char c) {
		if (Character.isLetterOrDigit(c))
			return false;
		return c != '-' && c != '&' && c != '_' && c != '#' && c != '@';
	}

	/**
	 * Rebuilds a phrase as ordered spans where terms may match as prefixes. The first term is
	 * always a prefix; later terms shorter than minPrefixLen stay exact.
	 */
	public Query phraseToSpanNearPrefixes(PhraseQuery phrase, int minPrefixLen) {
		final Term[] terms = phrase.getTerms();
		final int[] positions = phrase.getPositions();
		if (terms.length == 0) {
			return EmptyQuery.Instance;
		}
		final List<SpanQuery> spans = new ArrayList<>(terms.length);
		spans.add(new SpanMultiTermQueryWrapper<>(newPrefixQuery(terms[0])));
		for (int i = 1; i < terms.length; i++) {
			final Term term = terms[i];
			final SpanQuery nextQuery;
			if (term.text().length() >= minPrefixLen) {
				nextQuery = new SpanMultiTermQueryWrapper<>(newPrefixQuery(term));
			} else {
				nextQuery = new SpanTermQuery(term);
			}
			// Gaps in the phrase positions become local slop. Positions [0, 2] give slop 1, so the
			// previous span and this one are joined in an inner ordered SpanNearQuery with slop 1.
			final int nextSlop = positions[i] - positions[i - 1] - 1;
			if (nextSlop > 0) {
				SpanQuery prevQuery = spans.get(spans.size() - 1);
				prevQuery = new SpanNearQuery(new SpanQuery[] { prevQuery, nextQuery }, nextSlop, true);
				spans.set(spans.size() - 1, prevQuery);
			} else {
				spans.add(nextQuery);
			}
		}
		// The outer near query takes the original phrase slop.
		return newSpanNearQuery(spans.toArray(new SpanQuery[0]), phrase.getSlop(), true);
	}

	/**
	 * Same prefix-span phrase built from raw terms: each null or empty item counts as one skipped
	 * position, joined to its neighbours by an inner near query with that slop.
	 */
	public Query phraseToSpanNearPrefixes(String field, Iterable<?> terms, int slop) {
		final List<SpanQuery> spans = new ArrayList<>(8);
		int innerSlop = 0;
		for (Object obj : terms) {
			if (obj == null) {
				innerSlop++;
				continue;
			}
			String term = obj.toString();
			if (term.isEmpty()) {
				innerSlop++;
				continue;
			}
			final SpanQuery nextQuery = new SpanMultiTermQueryWrapper<>(newPrefixQuery(new Term(field, term)));
			if (innerSlop > 0) {
				if (!spans.isEmpty()) {
					SpanQuery prevQuery = spans.get(spans.size() - 1);
					prevQuery = new SpanNearQuery(new SpanQuery[] { prevQuery, nextQuery }, innerSlop, true);
					spans.set(spans.size() - 1, prevQuery);
				} else {
					spans.add(nextQuery);
				}
				innerSlop = 0;
			} else {
				spans.add(nextQuery);
			}
		}
		// The empty span query is returned rather than EmptyQuery.Instance, so callers expecting a
		// SpanQuery can still test it.
		if (spans.isEmpty())
			return EmptyQuery.spanQuery();
		return newSpanNearQuery(spans.toArray(new SpanQuery[0]), slop, true);
	}

	/**
	 * Попытка преобразовать фразу в синоним или спан-запросы по словам с учетом синонимов.
	 * 
	 * @param phrase
	 * @param stemmed - форма слов в фразе (false для прямой формы)
	 * @param synonyms - словарь синонимов
	 * @return Query или null.
	 */
	public Query tryConvertPhraseToSpanNearSynonyms(PhraseQuery phrase, boolean stemmed, IWordSynonymsReader synonyms) {
		// Returns null when no term has synonyms, so the caller can keep the original phrase.
		final Term[] terms = phrase.getTerms();
		if (terms.length == 0) {
			return null;
		}
		if (terms.length == 1) {
			final SynonymGroup group;
			// Stemmed phrase terms are used directly as dictionary keys; unstemmed ones are
			// normalised first through getNormalizedKey.
			if (stemmed) {
				group = synonyms.findSynonyms(terms[0].text());
			} else {
				group = synonyms.findSynonyms(synonyms.getNormalizedKey(terms[0].text()));
			}
			if (group == null) {
				return null;
			}
			return synonymsToQuery(terms[0].field(), group, -1);
		}
		// One group per term, with null entries for terms that have no synonyms.
		final SynonymGroup[] groups = getSynonymsToEachTerm(terms, stemmed, synonyms);
		if (groups == null) {
			return null;
		}
		final int[] positions = phrase.getPositions();
		final List<SpanQuery> spans = new ArrayList<>(terms.length);
		for (int i = 0; i < terms.length; i++) {
			SpanQuery nextQuery = synonymsToSpanQuery(terms[i], groups[i]);
			if (EmptyQuery.isEmpty(nextQuery)) continue;
			// The first kept clause has no gap. Later ones join the previous clause with slop
			// equal to the position gap, as in phraseToSpanNearPrefixes.
			final int nextSlop = i == 0 ? 0 : positions[i] - positions[i - 1] - 1;
			if (nextSlop > 0 && !spans.isEmpty()) {
				SpanQuery prevQuery = spans.get(spans.size() - 1);
				prevQuery = new SpanNearQuery(new SpanQuery[] { prevQuery, nextQuery }, nextSlop, true);
				spans.set(spans.size() - 1, prevQuery);
			} else {
				spans.add(nextQuery);
			}
		}
		if (spans.isEmpty()) {
			return null;
		}
		return newSpanNearQuery(spans.toArray(new SpanQuery[0]), phrase.getSlop(), true);
	}

	/**
	 * Returns an array parallel to terms, or null when not one term has a synonym group, which
	 * lets callers skip span rewriting.
	 */
	protected SynonymGroup[] getSynonymsToEachTerm(Term[] terms, boolean stemmed, IWordSynonymsReader finder) {
		SynonymGroup[] groups = new SynonymGroup[terms.length];
		boolean found = false;
		for (int i = 0; i < terms.length; i++) {
			final SynonymGroup group;
			if (stemmed) {
				group = finder.findSynonyms(terms[i].text());
			} else {
				group = finder.findSynonyms(finder.getNormalizedKey(terms[i].text()));
			}
			groups[i] = group;
			if (group != null) {
				found = true;
			}
		}
		if (!found) {
			return null;
		}
		return groups;
	}

	/**
	 * A term with no group stays an exact span term; otherwise every synonym is offered.
	 */
	protected SpanQuery synonymsToSpanQuery(Term term, @Nullable SynonymGroup synonyms) {
		if (synonyms == null) {
			return new SpanTermQuery(term);
		} else {
			return synonymsToSpanQuery(term.field(), synonyms, -1);
		}
	}

	/**
	 * Формируется спан-запрос по группе синонимов, при этом индекс одного синонима может быть пропущен.
	 * <p>
	 * Всегда будет использоваться стемминг.
	 * </p>
	 * 
	 * @param field - поле поиска
	 * @param synonyms - группа синонимов
	 * @param iSkipSynonym - пропускать синоним
	 * @return запрос
	 */
	public SpanQuery synonymsToSpanQuery(String field, SynonymGroup synonyms, int iSkipSynonym) {
		// As in synonymsToQuery, stemming is forced on and patterns off, through a clone.
		Opt opt = this.options;
		if (opt.patternsInPhrase || opt.doStemming == false) {
			opt = this.options.clone();
			opt.patternsInPhrase = false;
			opt.doStemming = true;
		}
		List<SpanQuery> queries = new ArrayList<>(synonyms.size());
		int index = 0;
		for (Synonym syn : synonyms) {
			if (index++ == iSkipSynonym) continue;
			SpanQuery q = synonymToSpanQuery(field, syn.toString(), opt);
			if (EmptyQuery.isEmpty(q)) continue;
			queries.add(q);
		}
		if (queries.isEmpty()) {
			return EmptyQuery.spanQuery();
		}
		if (queries.size() == 1) {
			return queries.get(0);
		}
		return new SpanOrQuery(queries.toArray(new SpanQuery[0]));
	}
	
	/**
	 * Builds an ordered span for one synonym's stemmed words. Repeated positions are skipped, and
	 * each further skipped position adds slop between neighbours. Prefix spans are used when
	 * stemmingAsWildcard is set.
	 */
	protected SpanQuery synonymToSpanQuery(String field, String synonym, Opt opt) {
		final List<SpanQuery> spans = new ArrayList<>(2);
		try (CloseableEnumeration<AdjustedTerm> en = stemTermReader.getLazyTerms(synonym, 0, synonym.length(), field)) {
			while (en.hasMoreElements()) {
				final AdjustedTerm term = en.nextElement();
				// A step of 0 or less means the reader put this term at the previous position, so
				// it adds no new word.
				if (term.step <= 0) continue;
				final Term t = new Term(field, term.adjusted);
				final SpanQuery nextQuery;
				if (opt.stemmingAsWildcard) {
					nextQuery = new SpanMultiTermQueryWrapper<>(new PrefixQuery(t));
				} else {
					nextQuery = new SpanTermQuery(t);
				}
				// A step above 1 means positions were skipped, such as removed stop words. With
				// step 3 the pair is joined with slop 2 plus opt.slop.
				final int innerSlop = term.step - 1;
				if (innerSlop > 0 && !spans.isEmpty()) {
					SpanQuery prevQuery = spans.get(spans.size() - 1);
					prevQuery = new SpanNearQuery(new SpanQuery[] { prevQuery, nextQuery }, innerSlop + opt.slop, true);
					spans.set(spans.size() - 1, prevQuery);
				} else {
					spans.add(nextQuery);
				}
			}
		}
		if (spans.isEmpty()) {
			return EmptyQuery.spanQuery();
		} else if (spans.size() == 1) {
			return spans.get(0);
		} else {
			// Words of one synonym must be adjacent and in order, apart from the slop already
			// built into inner pairs.
			return new SpanNearQuery(spans.toArray(new SpanQuery[0]), 0, true);
		}
	}

	protected Query synonymToQuery(String field, Synonym synonym, Opt opt) {
		if (synonym.isPhrase()) {
			if (opt.stemmingAsWildcard) {
				return phraseToSpanNearPrefixes(field, synonym, 0);
			} else {
				return newPhraseQuery(field, synonym, 0);
			}
		} else if (opt.stemmingAsWildcard) {
			return newPrefixQuery(field, synonym.toString());
		} else {
			return newTermQuery(field, synonym.toString());
		}
	}

	/**
	 * Builds an ordered span-near query from tokens. Gaps after the first real span raise the slop
	 * between the neighbours around them. Example: [a, "", b] with slop 0 gives SpanNear([a, b],
	 * 1), which is returned as is because it is the only clause.
	 */
	public Query newSpanNearQuery(String field, List<CommonToken> tokens, Opt opt) {
		final List<SpanQuery> spans = new ArrayList<>(tokens.size());
		int innerSlop = 0;
		CommonToken firstToken = null;
		CommonToken prevToken = null;
		for (CommonToken token : tokens) {
			// The previous token is passed along so fuzziness can be dropped right after a pattern
			// token.
			final SpanQuery nextQuery = tokenToSpanQuery(field, prevToken, token, opt);
			prevToken = token;
			// Leading gaps are ignored, since nothing before them needs to be kept apart.
			if (EmptyQuery.isNullOrEmpty(nextQuery)) {
				if (!spans.isEmpty()) {
					innerSlop++;
				}
				continue;
			}
			if (firstToken == null) {
				firstToken = token;
			}
			// Gaps are absorbed into an inner near query between the previous clause and this one,
			// with the gap count plus opt.slop as slop.
			if (innerSlop > 0) {
				SpanQuery prevQuery = spans.get(spans.size() - 1);
				prevQuery = new SpanNearQuery(new SpanQuery[] { prevQuery, nextQuery }, innerSlop + opt.slop, true);
				spans.set(spans.size() - 1, prevQuery);
				innerSlop = 0;
			} else {
				spans.add(nextQuery);
			}
		}
		if (spans.isEmpty())
			return EmptyQuery.Instance;
		if (spans.size() == 1) {
			if (spans.get(0) instanceof SpanNearQuery)
				return spans.get(0);
			// A single plain span is rebuilt as a normal query from the first real token, because
			// spans bring nothing for one word.
			return tokenToQuery(field, firstToken, opt);
		}
		return newSpanNearQuery(spans.toArray(new SpanQuery[0]), opt.slop, true);
	}
	
	/**
	 * Builds an ordered span-near query from arbitrary queries via
	 * queryTools.tryConvertToSpanQuery. Null or empty items act as gaps: the clauses gathered so
	 * far are grouped into one near query, and the gap count grows. Leading gaps are ignored.
	 */
	@Override
	public Query newSpanNearQuery(Iterable<Query> queries, int slop) {
		final int size = KnownSize.getKnownSize(queries);
		final List<Query> spans = new ArrayList<>(size > 0 ? size : 8);
		int innerSlop = 0;
		Query firstQuery = null;
		boolean grouping = false;
		for (Query q : queries) {
			// The spans list holds Query because a grouped result from createSpanNearQuery may be
			// a boolean query instead of a span.
			final SpanQuery sq = queryTools.tryConvertToSpanQuery(q);
			if (EmptyQuery.isNullOrEmpty(sq)) {
				if (spans.isEmpty())
					continue;
				// Only two or more gathered clauses are grouped; a single clause just waits for
				// the next one.
				if (spans.size() > 1) {
					final Query sp = createSpanNearQuery(spans, innerSlop + slop);
					spans.clear();
					spans.add(sp);
					grouping = true;
				}
				innerSlop++;
				continue;
			}
			spans.add(sq);
			if (firstQuery == null) {
				firstQuery = q;
			}
		}
		if (spans.size() == 0)
			return EmptyQuery.Instance;
		// A single ungrouped clause is returned as the caller's original query instead of its span
		// form.
		if (spans.size() == 1) {
			if (grouping)
				return spans.get(0);
			return firstQuery;
		}
		return createSpanNearQuery(spans, innerSlop + slop);
	}

	/**
	 * Varargs form of the Iterable overload; it may return null.
	 */
	@ReturnNull
	public final Query newSpanNearQuery(int slop, Query... queries) {
		return newSpanNearQuery(Arrays.asList(queries), slop);
	}

	/**
	 * Falls back to a plain conjunction of the unwrapped queries when any item is not a span,
	 * because span-near accepts only SpanQuery clauses.
	 */
	protected Query createSpanNearQuery(List<? extends Query> spans, int slop) {
		final SpanQuery[] spanQueries = new SpanQuery[spans.size()];
		for (int i = 0; i < spanQueries.length; i++) {
			final Query q = spans.get(i);
			if (!(q instanceof SpanQuery)) {
				return combineMustQueries(queryTools.unwrapSpanQueries(spans));
			}
			spanQueries[i] = (SpanQuery) q;
		}
		return newSpanNearQuery(spanQueries, slop, true);
	}

	protected Query newSpanNearQuery(SpanQuery[] clausesIn, int slop, boolean inOrder) {
		if (clausesIn.length == 0)
			return EmptyQuery.Instance;
		// A lone near query is returned as it is, so the slop and inOrder passed here are not
		// applied to it.
		if (clausesIn.length == 1 && clausesIn[0] instanceof SpanNearQuery)
			return clausesIn[0];
		return new SpanNearQuery(clausesIn, slop, inOrder);
	}

	/**
	 * Folds boosts instead of nesting them: boostQuery(BoostQuery(q, 1.5), 2) gives BoostQuery(q,
	 * 3). A boost of 1 and empty queries return the input as it is.
	 */
	@Override
	public Query boostQuery(Query query, float boost) {
		if (EmptyQuery.isEmpty(query) || boost == 1f)
			return query;
		if (query instanceof BoostQuery) {
			BoostQuery boostQuery = (BoostQuery) query;
			return new BoostQuery(boostQuery.getQuery(), boost * boostQuery.getBoost());
		}
		return new BoostQuery(query, boost);
	}

	/**
	 * Accepts either an edit count (integer part 1 or more) or a similarity fraction. For fuzzy
	 * 0.5 on a 4-character term, intValue is 0, so FuzzyQuery.floatToEdits gives (1 - 0.5) * 4 = 2
	 * edits.
	 */
	public FuzzyQuery newFuzzyQuery(String field, String term, Number fuzzyCoeff, int prefixLength) {
		int termLen = term.codePointCount(0, term.length());
		// A prefix longer than the term is cut to the term's code-point length, so surrogate pairs
		// count once.
		prefixLength = Math.min(prefixLength, termLen);
		int numEdits = fuzzyCoeff.intValue();
		if (numEdits == 0) {
			float minimumSimilarity = fuzzyCoeff.floatValue();
			numEdits = FuzzyQuery.floatToEdits(minimumSimilarity, termLen);
		}
		// Lucene's FuzzyQuery accepts at most 2 edits, so larger values such as 3 are capped.
		numEdits = Math.min(numEdits, 2);
		return new FuzzyQuery(new Term(field, term), numEdits, prefixLength);
	}

	/**
	 * Формирование одного запроса из массива дополнительных. Все позитивные запросы
	 * будут включены в обязательный. {@literal ~A & ~B = ~(A,B) } Null-запросы
	 * удаляются.
	 * 
	 * @param queries - произвольное количество условий
	 * @return для пустого набора <code>EmptyQuery.Instance</code>, если все запросы null, то null
	 */
	@Override
	public Query combineMustQueries(Iterable<? extends Query> queries) {
		return combineMustOrFilterQueries(queries, this::applyMustClause);
	}

	/**
	 * Формирование одного запроса из массива дополнительных. Все позитивные запросы
	 * будут включены в обязательный. {@literal ~A & ~B = ~(A,B) } Null-запросы
	 * удаляются.
	 * 
	 * @param queries - произвольное количество условий
	 * @return для пустого набора <code>EmptyQuery.Instance</code>, если все запросы null, то null
	 */
	@Override
	public Query combineMustQueries(Query... queries) {
		return combineMustOrFilterQueries(Arrays.asList(queries), this::applyMustClause);
	}

	/**
	 * Shared conjunction builder; applyClause chooses MUST or FILTER. Example: [null, empty, A,
	 * MatchAll, B] gives +A +B, and [MatchAll, empty] gives the empty query.
	 */
	protected Query combineMustOrFilterQueries(Iterable<? extends Query> queries, Function<Query, BooleanClause> applyClause) {
		Iterator<? extends Query> iter = queries.iterator();
		if (!iter.hasNext())
			return EmptyQuery.Instance;
		// Only nulls gives null, telling callers the operands were missing rather than empty.
		Query first = firstNotNullQuery(null, iter);
		if (first == null)
			return null;
		// Leading empty operands are skipped; if every operand is empty, the last empty seen is
		// returned.
		boolean hasEmpty = EmptyQuery.isEmpty(first);
		if (hasEmpty) {
			first = firstNotEmptyQuery(first, iter);
			if (EmptyQuery.isEmpty(first))
				return first;
		}
		BooleanQuery.Builder builder = new BooleanQuery.Builder();
		// MatchAll adds nothing to a conjunction, so it is left out of the builder but still
		// counted as the first operand.
		if (!(first instanceof MatchAllDocsQuery)) {
			builder.add(applyClause.apply(first));
		}
		int count = 1;
		while (iter.hasNext()) {
			Query next = iter.next();
			if (EmptyQuery.isNullOrEmpty(next)) {
				hasEmpty = true;
				continue;
			}
			// A conjunction with a match-none operand can never match, so that operand is returned
			// at once.
			if (next instanceof MatchNoDocsQuery) {
				return next;
			}
			if (next instanceof MatchAllDocsQuery) {
				continue;
			}
			builder.add(applyClause.apply(next));
			count++;
		}
		// With a single operand no BooleanQuery is built. A MatchAll that stands only beside empty
		// operands gives the empty query instead.
		if (count == 1) {
			if (first instanceof MatchAllDocsQuery && hasEmpty) {
				return EmptyQuery.Instance;
			}
			return first;
		}
		return builder.build();
	}

	/**
	 * Returns the given query itself when it is neither null nor empty; otherwise advances the
	 * iterator to the first one that is, or to the last item that is not null.
	 */
	protected final Query firstNotEmptyQuery(Query query, Iterator<? extends Query> iter) {
		for (;EmptyQuery.isNullOrEmpty(query) && iter.hasNext();) {
			Query next = iter.next();
			if (next != null)
				query = next;
		}
		return query;
	}

	/**
	 * Advances only while the current query is null, so an empty query stops the search.
	 */
	protected final Query firstNotNullQuery(Query query, Iterator<? extends Query> iter) {
		for (;query == null && iter.hasNext();) {
			query = iter.next();
		}
		return query;
	}

	/**
	 * Формирование одного запроса из массива дополнительных. Запросы
	 * объединяются через ИЛИ. {@literal Q1 | Q2 = !(!Q1 !Q2) } Null-запросы
	 * удаляются.
	 * 
	 * @param queries - произвольное количество условий
	 * @return для пустого набора <code>EmptyQuery.Instance</code>, если все запросы null, то null
	 */
	@Override
	public Query combineShouldQueries(Iterable<Query> queries) {
		// Disjunction builder: nulls, empties and match-none operands are dropped, because they
		// add nothing to an OR.
		Iterator<Query> iter = queries.iterator();
		if (!iter.hasNext())
			return EmptyQuery.Instance;
		Query first = firstNotNullQuery(null, iter);
		if (first == null)
			return null;
		if (EmptyQuery.isEmpty(first)) {
			first = firstNotEmptyQuery(first, iter);
			if (EmptyQuery.isEmpty(first))
				return first;
		}
		// A leading match-none is replaced by the next usable operand; if there is none, the empty
		// query is returned.
		if (first instanceof MatchNoDocsQuery) {
			if (!iter.hasNext())
				return first;
			first = firstNotEmptyQuery(iter.next(), iter);
			if (EmptyQuery.isNullOrEmpty(first))
				return EmptyQuery.Instance;
		}

		final List<Query> others = new ArrayList<>(8);
		// Queries that setsBuilder accepts are gathered into the set queries it builds; the rest
		// stay as separate SHOULD clauses.
		PointInSetQueryBuilder.SetsBuilder setsBuilder = PointInSetQueryBuilder.newSetsBuilder();
		if (!setsBuilder.tryAdd(first))
			others.add(first);
		while (iter.hasNext()) {
			Query next = iter.next();
			if (EmptyQuery.isNullOrEmpty(next))
				continue;
			if (next instanceof MatchNoDocsQuery)
				continue;
			if (!setsBuilder.tryAdd(next))
				others.add(next);
		}

		BooleanQuery.Builder builder = new BooleanQuery.Builder();
		// A lone remaining operand is returned unwrapped instead of a one-clause BooleanQuery.
		if (setsBuilder.isEmpty()) {
			if (others.size() == 1)
				return others.get(0);
		} else {
			List<Query> sets = setsBuilder.buildAll();
			// If every operand went into one set query, that set query alone is the result.
			if (sets.size() == 1 && others.isEmpty())
				return sets.get(0);
			for (Query q : sets)
				builder.add(applyShouldClause(q));
		}
		for (Query q : others)
			builder.add(applyShouldClause(q));

		return builder.build();
	}

	/**
	 * Формирование одного запроса из массива дополнительных. Запросы
	 * объединяются через ИЛИ. {@literal Q1 | Q2 = !(!Q1 !Q2) } Null-запросы
	 * удаляются.
	 * 
	 * @param queries - произвольное количество условий
	 * @return для пустого набора <code>EmptyQuery.Instance</code>, если все запросы null, то null
	 */
	@Override
	public Query combineShouldQueries(Query... queries) {
		return combineShouldQueries(Arrays.asList(queries));
	}

	/**
	 * Формирование булевого запроса по переданному оператору.
	 * 
	 * @param occur - тип оператора ("и", "или", "не")
	 * @param queries - произвольное количество условий
	 * @return если все запросы удаляются, то <code>EmptyQuery.Instance</code>
	 */
	@Override
	public Query newBooleanQuery(BooleanClause.Occur occur, Iterable<Query> queries) {
		// Routes each occur to its dedicated combiner, so empties and match-all/none get the same
		// handling as in the direct calls.
		switch (occur) {
			case FILTER:
				return combineMustOrFilterQueries(queries, this::applyFilterClause);
			case MUST:
				return combineMustOrFilterQueries(queries, this::applyMustClause);
			case SHOULD:
				return combineShouldQueries(queries);
			case MUST_NOT:
				return mustNot(queries);
			default:
				throw new IllegalStateException("Unknown BooleanQuery.Occur: " + occur);
		}
	}

	/**
	 * Формирование одного запроса из массива. Null-запросы пропускаются. Без
	 * преобразований.
	 * 
	 * @param clauses - произвольное количество условий
	 */
	@Override
	public Query newBooleanQuery(Iterable<BooleanClause> clauses) {
		// Adds the clauses as given, with no simplification.
		final BooleanQuery.Builder builder = new BooleanQuery.Builder();
		final Iterator<BooleanClause> iter = clauses.iterator();
		int count = 0;
		int countNull = 0;
		BooleanClause first = null;
		while (iter.hasNext()) {
			BooleanClause bc = iter.next();
			if (bc == null) {
				countNull++;
				continue;
			}
			if (count == 0) {
				first = bc;
			}
			count++;
			builder.add(bc);
		}
		// No clauses at all gives the empty query; only null clauses gives null.
		if (count == 0)
			return countNull > 0 ? null : EmptyQuery.Instance;
		// A single clause returns its query and drops its occur.
		if (count == 1)
			return first.getQuery();
		return builder.build();
	}

	/**
	 * Joins the first query with ocFirst and all later ones with ocNext, e.g. A MUST_NOT B. When
	 * both occurs are equal, the dedicated combiners are used.
	 */
	@Override
	@ReturnNull
	public Query newBooleanQuery(Occur ocFirst, Occur ocNext, Iterable<Query> queries) {
		// одинаковые операторы объединяются общими методами
		if (ocFirst == Occur.SHOULD && ocFirst == ocNext) {
			return combineShouldQueries(queries);
		}
		if (ocFirst == Occur.MUST && ocFirst == ocNext) {
			return combineMustOrFilterQueries(queries, this::applyMustClause);
		}
		if (ocFirst == Occur.FILTER && ocFirst == ocNext) {
			return combineMustOrFilterQueries(queries, this::applyFilterClause);
		}
		if (ocFirst == Occur.MUST_NOT && ocFirst == ocNext) {
			return mustNot(queries);
		}
		// Nulls must be all-or-nothing here. Only nulls give null, and a null mixed with real
		// operands throws IllegalArgumentException.
		final Iterator<Query> iter = queries.iterator();
		if (!iter.hasNext())
			return EmptyQuery.Instance;
		Query first = iter.next();
		if (first == null) {
			while (iter.hasNext()) {
				if (iter.next() != null)
					throw new IllegalArgumentException("One of operands cannot be null for different occurs (" + ocFirst + ", " + ocNext + ").");
			}
			return null;
		}
		final BooleanQuery.Builder builder = new BooleanQuery.Builder();
		// An empty first operand counts as "everything": MUST_NOT of it matches nothing, and any
		// other occur uses MatchAll.
		if (EmptyQuery.isEmpty(first)) {
			if (ocFirst == Occur.MUST_NOT)
				return new MatchNoDocsQuery();
			first = new MatchAllDocsQuery();
		}
		BooleanClause firstClause = applyBooleanClause(first, ocFirst);
		builder.add(firstClause);
		int count = 1;
		while (iter.hasNext()) {
			Query next = iter.next();
			if (next == null)
				throw new IllegalArgumentException("One of operands cannot be null for different occurs (" + ocFirst + ", " + ocNext + ").");
			// Empty later operands are dropped unless negated. Negating "everything" under MUST,
			// FILTER or MUST_NOT empties the result, so (MUST, MUST_NOT, [A, empty]) gives
			// MatchNoDocs.
			if (EmptyQuery.isEmpty(next)) {
				if (ocNext != Occur.MUST_NOT)
					continue;
				if (ocFirst == Occur.MUST || ocFirst == Occur.FILTER || ocFirst == Occur.MUST_NOT)
					return new MatchNoDocsQuery();
				next = new MatchAllDocsQuery();
			} else if (next instanceof MatchNoDocsQuery && ocNext == Occur.MUST_NOT) {
				continue;
			}
			builder.add(applyBooleanClause(next, ocNext));
			count++;
		}
		// Only the first clause survived: it is returned as is, or, if it was negated, through
		// mustNot so the negation is kept.
		if (count == 1) {
			if (firstClause.getOccur() != Occur.MUST_NOT)
				return firstClause.getQuery();
			return mustNot(firstClause.getQuery());
		}
		return builder.build();
	}

	/**
	 * Extends a query to other fields. Wrapper and compound queries are rebuilt around rewritten
	 * children; a leaf query is ORed with a copy for each other field, boosted by that field's
	 * boost. Example: title:x with body (boost 2) gives title:x OR body:x^2.
	 */
	public Query rewriteQueryToSearchInAdditionFields(Query query, SearchField... additionFields) {
		if (additionFields.length == 0)
			return query;
		
		if (query instanceof BooleanQuery) {
			return rewriteQueryToSearchInAdditionFields((BooleanQuery) query, additionFields);
		}
		
		if (query instanceof BoostQuery) {
			BoostQuery q = (BoostQuery) query;
			Query n = rewriteQueryToSearchInAdditionFields(q.getQuery(), additionFields);
			return new BoostQuery(n, q.getBoost());
		}
		
		if (query instanceof BoostingQuery) {
			BoostingQuery q = (BoostingQuery) query;
			Query m = rewriteQueryToSearchInAdditionFields(q.getMatch(), additionFields);
			Query c = rewriteQueryToSearchInAdditionFields(q.getContext(), additionFields);
			return new BoostingQuery(m, c, q.getBoost());
		}
		
		if (query instanceof BoostedQuery) {
			BoostedQuery q = (BoostedQuery) query;
			Query n = rewriteQueryToSearchInAdditionFields(q.getQuery(), additionFields);
			return new BoostedQuery(n, q.getValueSource());
		}

		if (query instanceof ConstantScoreQuery) {
			Query subQuery = ((ConstantScoreQuery) query).getQuery();
			Query n = rewriteQueryToSearchInAdditionFields(subQuery, additionFields);
			return new ConstantScoreQuery(n);
		}
		
		if (query instanceof DisjunctionMaxQuery) {
			// TODO нужно наверное бустить
			DisjunctionMaxQuery q = (DisjunctionMaxQuery) query;
			List<Query> queries = q.getDisjuncts();
			List<Query> copy = new ArrayList<>(queries.size());
			for (Query qu : queries) {
				copy.add(rewriteQueryToSearchInAdditionFields(qu, additionFields));
			}
			return new DisjunctionMaxQuery(copy, q.getTieBreakerMultiplier());
		}
		
		// Leaf query: the original stays as the first OR operand.
		List<Query> operands = new ArrayList<>();
		operands.add(query);
		
		for (SearchField field : additionFields) {
			// Every field name other than the target is mapped to the target; the target itself
			// maps to itself.
			final Query addQuery = queryTools.replaceField(query, f -> { 
				if (f.equals(field.name)) return f;
				return field.name;
			});
			// Compared by identity; getting back the same instance is taken to mean no field was
			// replaced, so no duplicate is added.
			if (addQuery != query) { 
				operands.add(boostQuery(addQuery, field.boost));
			}
		}
		if (operands.size() == 1) {
			return query;
		}
		return combineShouldQueries(operands);
	}
	
	/**
	 * Rebuilds the boolean query clause by clause, keeping each clause's occur.
	 */
	public Query rewriteQueryToSearchInAdditionFields(BooleanQuery query, SearchField... additionFields) {
		BooleanQuery.Builder builder = new BooleanQuery.Builder();
		for (BooleanClause bc : query) {
			Query n = rewriteQueryToSearchInAdditionFields(bc.getQuery(), additionFields);
			builder.add(n, bc.getOccur());
		}
		return builder.build();
	}

	/**
	 * Вернуть отрицание к переданному запросу. Null возвращает null. Empty запрос
	 * возвращается как есть. MatchAllDocs запрос заменяется на MatchNoDocs и
	 * наоборот. Остальные запросы заворачиваются в оп-не.
	 * 
	 * @param query
	 * @return запрос.
	 */
	@Override
	@PassNull
	public Query mustNot(Query query) {
		if (query == null)
			return null;
		if (EmptyQuery.isEmpty(query))
			return query;
		if (query instanceof MatchAllDocsQuery)
			return new MatchNoDocsQuery();
		if (query instanceof MatchNoDocsQuery)
			return new MatchAllDocsQuery();
		// Double negation: applyMustNotClause gives MUST for an already negated query, whose inner
		// query is then returned directly.
		BooleanClause bc = applyMustNotClause(query);
		if (bc.getOccur() == Occur.MUST)
			return bc.getQuery();
		final BooleanQuery.Builder builder = new BooleanQuery.Builder();
		builder.add(bc);
		return builder.build();
	}

	/**
	 * An empty operand is kept as MUST instead of being negated. Boolean operands are handed to
	 * the BooleanQuery overload.
	 */
	protected BooleanClause applyMustNotClause(Query op) {
		if (EmptyQuery.isEmpty(op))
			return new BooleanClause(op, Occur.MUST);
		if (op instanceof BooleanQuery)
			return applyMustNotClause((BooleanQuery) op);
		return new BooleanClause(op, Occur.MUST_NOT);
	}

	/**
	 * Applies the same per-occur clause rules used by the combiners; any other occur value becomes
	 * a plain clause.
	 */
	protected BooleanClause applyBooleanClause(Query query, Occur occur) {
		switch (occur) {
			case FILTER:
				return applyFilterClause(query);
			case MUST:
				return applyMustClause(query);
			case SHOULD:
				return applyShouldClause(query);
			case MUST_NOT:
				return applyMustNotClause(query);
			default:
				return new BooleanClause(query, occur);
		}
	}

	protected BooleanClause applyFilterClause(Query query) {
		return new BooleanClause(queryTools.adjustIfAllMustNot(query), Occur.FILTER);
	}

	/**
	 * Uses queryTools.countAllMustNot. When it reports exactly 1, the query is taken as a
	 * one-clause BooleanQuery, and its negated inner query becomes a MUST_NOT clause here instead
	 * of being nested. Otherwise the query goes through queryTools.adjustIfAllMustNot, as for
	 * SHOULD and FILTER.
	 */
	protected BooleanClause applyMustClause(Query query) {
		if (queryTools.countAllMustNot(query) == 1) {
			final BooleanQuery bq = (BooleanQuery) query;
			return new BooleanClause(bq.clauses().get(0).getQuery(), Occur.MUST_NOT);
		}
		return new BooleanClause(queryTools.adjustIfAllMustNot(query), Occur.MUST);
	}

	/**
	 * The query goes through queryTools.adjustIfAllMustNot before being wrapped as SHOULD.
	 */
	protected BooleanClause applyShouldClause(Query query) {
		query = queryTools.adjustIfAllMustNot(query);
		return new BooleanClause(query, Occur.SHOULD);
	}

	/**
	 * Negates a boolean query. A single MUST_NOT clause turns back into MUST (double negation),
	 * and any other single clause is unwrapped and negated directly, so NOT (A) becomes MUST_NOT
	 * A. Only negated clauses turn into a disjunction: NOT (-A -B) becomes (A B).
	 */
	public BooleanClause applyMustNotClause(BooleanQuery op) {
		if (op.clauses().size() == 1) {
			final BooleanClause bc = op.clauses().get(0);
			if (bc.getOccur() == Occur.MUST_NOT) {
				return new BooleanClause(bc.getQuery(), Occur.MUST);
			}
			return new BooleanClause(bc.getQuery(), Occur.MUST_NOT);
		}
		if (queryTools.isAllMustNotClauses(op)) {
			if (op.clauses().size() == 1)
				return new BooleanClause(op.clauses().get(0).getQuery(), Occur.MUST);
			final BooleanQuery.Builder builder = new BooleanQuery.Builder();
			for (BooleanClause c : op.clauses()) {
				builder.add(c.getQuery(), Occur.SHOULD);
			}
			return new BooleanClause(builder.build(), Occur.MUST);
		}
		// An empty boolean query stays MUST, as with empty leaf queries.
		if (EmptyQuery.isEmpty(op))
			return new BooleanClause(op, Occur.MUST);
		return new BooleanClause(op, Occur.MUST_NOT);
	}

	/**
	 * Вернуть отрицание к общему запросу. Несколько позитивных запросов
	 * объединяются через ИЛИ. {@literal !((A | B) & (C) & (D)) = ~(~(A|B) & ~C &
	 * ~D) = (~A & ~B) | ~C | ~D = (~A | ~C | ~D) & (~B | ~C | ~D) } Null запросы
	 * пропускаются.
	 * 
	 * @param queries
	 * @return запрос.
	 */
	@Override
	public Query mustNot(Iterable<Query> queries) {
		// Every operand is negated through applyMustNotClause into one builder, so double
		// negations are undone clause by clause.
		final BooleanQuery.Builder builder = new BooleanQuery.Builder();
		Iterator<Query> iter = queries.iterator();
		if (!iter.hasNext())
			return EmptyQuery.Instance;
		Query first = firstNotNullQuery(null, iter);
		if (first == null)
			return null;
		// Empty operands are skipped; if only empty operands exist, the empty query is returned.
		first = firstNotEmptyQuery(first, iter);
		if (EmptyQuery.isEmpty(first))
			return first;
		BooleanClause firstClause = applyMustNotClause(first);
		builder.add(firstClause);
		int count = 1;
		while (iter.hasNext()) {
			Query next = iter.next();
			if (EmptyQuery.isNullOrEmpty(next))
				continue;
			builder.add(applyMustNotClause(next));
			count++;
		}
		// A single operand whose negation cancelled out (a MUST clause) is returned as its query
		// alone.
		if (count == 1 && firstClause.getOccur() == Occur.MUST)
			return firstClause.getQuery();
		return builder.build();
	}

	/**
	 * Попытка объединить запросы в спан-ближность.
	 * <p>
	 * Если нельзя точно объединить, вернется обобщенный аналог.
	 * </p>
	 * 
	 * @param leftOperand
	 * @param rightOperand
	 * @param slop
	 * @param inOrder
	 * @return Query или null.
	 */
	@PassNull
	public Query combineToSpanNearQuery(Query leftOperand, Query rightOperand, int slop, boolean inOrder) {
		// A null operand is treated as absent, so the other operand is returned as it is.
		if (leftOperand == null) {
			return rightOperand;
		}
		if (rightOperand == null) {
			return leftOperand;
		}
		// Proximity needs both operands as spans on the same field; otherwise the result is a
		// plain conjunction of the two.
		final SpanQuery spanLeft = queryTools.tryConvertToSpanQuery(leftOperand);
		if (spanLeft == null) {
			return combineMustQueries(leftOperand, rightOperand);
		}
		final SpanQuery spanRight = queryTools.tryConvertToSpanQuery(rightOperand);
		if (spanRight == null) {
			return combineMustQueries(leftOperand, rightOperand);
		}
		final String fieldLeft = spanLeft.getField();
		final String fieldRight = spanRight.getField();
		if (Objects.equals(fieldLeft, fieldRight)) {
			return newSpanNearQuery(new SpanQuery[] { spanLeft, spanRight }, slop, inOrder);
		}
		return combineMustQueries(leftOperand, rightOperand);
	}

	/**
	 * Builds a query for a date or time typed by the user. The raw text is compared with its
	 * canonical text from the given converters. If they differ, both phrases are ORed. At least
	 * one converter is required, otherwise IllegalArgumentException is thrown.
	 */
	public Query newDateTimeQuery(
		String field, String rawDateTime, 
		IDateTime parsedDateTime, 
		IDirectConvert<IDateTime, String> dateToStr,
		IDirectConvert<IDateTime, String> timeToStr) 
	{
		final boolean date = dateToStr != null;
		final boolean time = timeToStr != null;
		String canonicalText = null;
		if (date && time) {
			canonicalText = Str.concat(dateToStr.convert(parsedDateTime), " ", timeToStr.convert(parsedDateTime));
		} else if (date) {
			canonicalText = dateToStr.convert(parsedDateTime);
		} else if (time) {
			canonicalText = timeToStr.convert(parsedDateTime);
		} else {
			throw new IllegalArgumentException();
		}
		// Without usable canonical text, or when the user already typed it, only the raw text is
		// searched.
		if (Str.isEmpty(canonicalText) || rawDateTime.equals(canonicalText)) {
			return newStrictPhraseQuery(field, rawDateTime, 0);
		}
		ILineList<String> terms1 = splitToTerms(field, strictTermReader, canonicalText);
		ILineList<String> terms2 = splitToTerms(field, strictTermReader, rawDateTime);
		// Different spellings can split into the same terms, e.g. differing only in separators;
		// then one phrase is enough.
		if (terms1.equals(terms2)) {
			return newPhraseQuery(field, terms1, 0);
		}
		Query q1 = newPhraseQuery(field, terms1, 0);
		Query q2 = newPhraseQuery(field, terms2, 0);
		// The raw phrase goes first when it has more terms or is longer than the canonical text;
		// otherwise the canonical phrase goes first.
		if (terms2.size() > terms1.size()) {
			return buildBooleanQuery(Occur.SHOULD, q2, q1);
		} else if (rawDateTime.length() > canonicalText.length()) {
			return buildBooleanQuery(Occur.SHOULD, q2, q1);
		}
		return buildBooleanQuery(Occur.SHOULD, q1, q2);
	}

	/**
	 * Builds exactly two clauses with the same occur, without the null or empty handling of the
	 * combiners.
	 */
	public final BooleanQuery buildBooleanQuery(Occur occur, Query q1, Query q2) {
		final BooleanQuery.Builder b = new BooleanQuery.Builder();
		b.add(new BooleanClause(q1, occur));
		b.add(new BooleanClause(q2, occur));
		return b.build();
	}

	/**
	 * Builds a range over one value. Example: lower Integer 5 and upper Long 9 are normalised to
	 * Long, so a LongRangeQuery is built. Bounds that come out equal after the RangeType
	 * adjustment give an exact query.
	 */
	@Override
	public Query newRangeQuery(String field, Object lowerValue, Object upperValue, RangeType type) {
		final Object[] rangeValues = normalizeTypeOfRangeValues(lowerValue, upperValue);
		lowerValue = rangeValues[0];
		upperValue = rangeValues[1];
		// Either bound decides the type; both bounds null gives the empty query.
		Object anyValue = lowerValue != null ? lowerValue : upperValue;
		if (anyValue == null) {
			return EmptyQuery.Instance;
		}
		if (anyValue instanceof Number) {
			if (anyValue instanceof Integer || anyValue instanceof IIntegerNumber) {
				int a = IntRangeQuery.lowerValue((Number) lowerValue, type);
				int b = IntRangeQuery.upperValue((Number) upperValue, type);
				// Bounds are first adjusted by the per-type lowerValue/upperValue for the
				// RangeType. If they then meet, an exact query replaces the range.
				if (a == b) {
					return new IntExactQuery(field, a);
				}
				return IntRangeQuery.newRange(field, a, b);
			} else if (anyValue instanceof Long || anyValue instanceof ILongNumber) {
				long a = LongRangeQuery.lowerValue((Number) lowerValue, type);
				long b = LongRangeQuery.upperValue((Number) upperValue, type);
				if (a == b) {
					return new LongExactQuery(field, a);
				}
				return LongRangeQuery.newRange(field, a, b);
			} else if (anyValue instanceof Double) {
				double a = DoubleRangeQuery.lowerValue((Number) lowerValue, type);
				double b = DoubleRangeQuery.upperValue((Number) upperValue, type);
				if (a == b) {
					return new DoubleExactQuery(field, a);
				}
				return DoubleRangeQuery.newRange(field, a, b);
			} else if (anyValue instanceof BigInteger) {
				BigInteger a = BigIntegerRangeQuery.lowerValue((BigInteger) lowerValue, type);
				BigInteger b = BigIntegerRangeQuery.upperValue((BigInteger) upperValue, type);
				if (a.compareTo(b) == 0) {
					return new BigIntegerExactQuery(field, a);
				}
				return BigIntegerRangeQuery.newRange(field, a, b);
			} else if (anyValue instanceof BigDecimal) {
				BigDecimal a = BigDecimalRangeQuery.lowerValue((BigDecimal) lowerValue, type);
				BigDecimal b = BigDecimalRangeQuery.upperValue((BigDecimal) upperValue, type);
				if (a.compareTo(b) == 0) {
					return new BigDecimalExactQuery(field, a);
				}
				return BigDecimalRangeQuery.newRange(field, a, b);
			} else if (anyValue instanceof Float) {
				float a = FloatRangeQuery.lowerValue((Number) lowerValue, type);
				float b = FloatRangeQuery.upperValue((Number) upperValue, type);
				if (a == b) {
					return new FloatExactQuery(field, a);
				}
				return FloatRangeQuery.newRange(field, a, b);
			} else if (anyValue instanceof IDateTime) {
				IDateTime a = DateTimeRangeQuery.lowerValue((IDateTime) lowerValue, type);
				IDateTime b = DateTimeRangeQuery.upperValue((IDateTime) upperValue, type);
				if (a.equals(b)) {
					return new DateTimeExactQuery(field, a);
				}
				return DateTimeRangeQuery.newRange(field, a, b);
			} else {
				throw new UnknownObjectException(anyValue.getClass());
			}
		} else if (anyValue instanceof UUID) {
			UUID l = (UUID) lowerValue;
			UUID u = (UUID) upperValue;
			if (u != null && u.equals(l)) {
				return new BinaryExactQuery(field, UuidTools.toBytes(u));
			}
			return BinaryRangeQuery.newRange(field, l == null ? null : UuidTools.toBytes(l), u == null ? null : UuidTools.toBytes(u));
		} else if (anyValue.getClass().isArray()) {
			if (anyValue instanceof byte[]) {
				// Binary ranges support only inclusive bounds; any other RangeType is rejected.
				if (type != RangeType.InclusiveInclusive)
					throw new IllegalArgumentException("For bytes the RangeType must be only InclusiveInclusive.");
				return BinaryRangeQuery.newRange(field, (byte[]) lowerValue, (byte[]) upperValue);
			} else {
				throw new UnknownObjectException(anyValue.getClass());
			}
		} else if (anyValue instanceof Date) {
			// Date ranges have no exact-match shortcut, unlike the numeric branches.
			Date a = DateRangeQuery.lowerValue((Date) lowerValue, type);
			Date b = DateRangeQuery.upperValue((Date) upperValue, type);
			return DateRangeQuery.newRange(field, a, b);
		} else if (anyValue instanceof IDateTime) {
			IDateTime a = DateTimeRangeQuery.lowerValue((IDateTime) lowerValue, type);
			IDateTime b = DateTimeRangeQuery.upperValue((IDateTime) upperValue, type);
			return DateTimeRangeQuery.newRange(field, a, b);
		} else if (anyValue instanceof CharSequence) {
			String a = lowerValue == null ? null : lowerValue.toString();
			String b = upperValue == null ? null : upperValue.toString();
			// Inclusivity comes from the RangeType; for example InclusiveExclusive gives
			// includeLower true and includeUpper false. A null bound leaves that side of the
			// TermRangeQuery open.
			boolean includeLower = type == RangeType.InclusiveExclusive || type == RangeType.InclusiveInclusive;
			boolean includeUpper = type == RangeType.InclusiveInclusive || type == RangeType.ExclusiveInclusive;
			return TermRangeQuery.newStringRange(field, a, b, includeLower, includeUpper);
		} else if (anyValue instanceof Boolean) {
			// A null bound widens Booleans to the full 0..1 range: (null, true) gives range 0..1,
			// while (true, null) gives exact 1.
			int a = lowerValue == null ? 0 : (boolean) (Boolean) lowerValue ? 1 : 0;
			int b = upperValue == null ? 1 : (boolean) (Boolean) upperValue ? 1 : 0;
			if (a == b) {
				return new IntExactQuery(field, a);
			}
			return IntRangeQuery.newRange(field, a, b);
		}
		throw new UnknownObjectException(anyValue.getClass());
	}

	/**
	 * Multi-dimensional range over points. The shorter bound array is padded with nulls to equal
	 * length, then every element is converted to one common type.
	 */
	@Override
	public Query newRangeQuery(String field, Object[] lowerPoint, Object[] upperPoint, RangeType type) {
		if (lowerPoint.length < upperPoint.length) {
			lowerPoint = Arrays.copyOf(lowerPoint, upperPoint.length);
		}
		if (lowerPoint.length > upperPoint.length) {
			upperPoint = Arrays.copyOf(upperPoint, lowerPoint.length);
		}
		final Object[][] rangeValues = normalizeTypeOfRangeValues(lowerPoint, upperPoint);
		lowerPoint = rangeValues[0];
		upperPoint = rangeValues[1];
		// The first non-null element of the lower point, or else of the upper point, picks the
		// query type.
		Object anyValue = ArrayTools.firstValueOf(lowerPoint, Objects::nonNull);
		if (anyValue == null) {
			anyValue = ArrayTools.firstValueOf(upperPoint, Objects::nonNull);
		}
		if (anyValue == null) {
			return EmptyQuery.Instance;
		}
		if (anyValue instanceof Number) {
			if ((anyValue instanceof Integer)) {
				final Integer[] a = ArrayTools.convertAll(lowerPoint, Integer.class, v -> IntRangeQuery.lowerValue((Number) v, type));
				final Integer[] b = ArrayTools.convertAll(upperPoint, Integer.class, v -> IntRangeQuery.upperValue((Number) v, type));
				return IntRangeQuery.newRange(field, a, b);
			} else if (anyValue instanceof Long) {
				final Long[] a = ArrayTools.convertAll(lowerPoint, Long.class, v -> LongRangeQuery.lowerValue((Number) v, type));
				final Long[] b = ArrayTools.convertAll(upperPoint, Long.class, v -> LongRangeQuery.upperValue((Number) v, type));
				return LongRangeQuery.newRange(field, a, b);
			} else if (anyValue instanceof Double) {
				final Double[] a = ArrayTools.convertAll(lowerPoint, Double.class, v -> DoubleRangeQuery.lowerValue((Number) v, type));
				final Double[] b = ArrayTools.convertAll(upperPoint, Double.class, v -> DoubleRangeQuery.upperValue((Number) v, type));
				return DoubleRangeQuery.newRange(field, a, b);
			} else if (anyValue instanceof BigInteger) {
				final BigInteger[] a = ArrayTools.convertAll(lowerPoint, BigInteger.class, v -> BigIntegerRangeQuery.lowerValue((BigInteger) v, type));
				final BigInteger[] b = ArrayTools.convertAll(upperPoint, BigInteger.class, v -> BigIntegerRangeQuery.upperValue((BigInteger) v, type));
				return BigIntegerRangeQuery.newRange(field, a, b);
			} else if (anyValue instanceof BigDecimal) {
				final BigDecimal[] a = ArrayTools.convertAll(lowerPoint, BigDecimal.class, v -> BigDecimalRangeQuery.lowerValue((BigDecimal) v, type));
				final BigDecimal[] b = ArrayTools.convertAll(upperPoint, BigDecimal.class, v -> BigDecimalRangeQuery.upperValue((BigDecimal) v, type));
				return BigDecimalRangeQuery.newRange(field, a, b);
			} else if (anyValue instanceof Float) {
				final Float[] a = ArrayTools.convertAll(lowerPoint, Float.class, v -> FloatRangeQuery.lowerValue((Number) v, type));
				final Float[] b = ArrayTools.convertAll(upperPoint, Float.class, v -> FloatRangeQuery.upperValue((Number) v, type));
				return FloatRangeQuery.newRange(field, a, b);
			} else if (anyValue instanceof IDateTime) {
				final IDateTime[] a = ArrayTools.convertAll(lowerPoint, IDateTime.class, v -> DateTimeRangeQuery.lowerValue((IDateTime) v, type));
				final IDateTime[] b = ArrayTools.convertAll(upperPoint, IDateTime.class, v -> DateTimeRangeQuery.upperValue((IDateTime) v, type));
				return new DateTimeRangeQuery(field, a, b);
			}
		} else if (anyValue instanceof Date) {
			final Date[] a = ArrayTools.convertAll(lowerPoint, Date.class, v -> DateRangeQuery.lowerValue((Date) v, type));
			final Date[] b = ArrayTools.convertAll(upperPoint, Date.class, v -> DateRangeQuery.upperValue((Date) v, type));
			return new DateRangeQuery(field, a, b);
		} else if (anyValue instanceof IDateTime) {
			final IDateTime[] a = ArrayTools.convertAll(lowerPoint, IDateTime.class, v -> DateTimeRangeQuery.lowerValue((IDateTime) v, type));
			final IDateTime[] b = ArrayTools.convertAll(upperPoint, IDateTime.class, v -> DateTimeRangeQuery.upperValue((IDateTime) v, type));
			return new DateTimeRangeQuery(field, a, b);
		} else if (anyValue instanceof String) {
			// Strings support only one dimension. Equal bounds give a term query; any other string
			// range throws UnknownObjectException.
			if (lowerPoint.length != 1 || upperPoint.length != 1) {
				throw new UnknownObjectException(anyValue.getClass());
			}
			final String lo = lowerPoint[0].toString();
			final String hi = upperPoint[0].toString();
			if (lo.equals(hi)) {
				return newTermQuery(field, lo);
			}
		}
		throw new UnknownObjectException(anyValue.getClass());
	}

	/**
	 * Pairs a converter with a priority; a lower priority value wins when two range bounds must
	 * share one type.
	 */
	public static class ArgConverter {
		public final int priory;
		public final IDirectConvert<Object, Object> converter;

		@SuppressWarnings("unchecked")
		public ArgConverter(int priory, IDirectConvert converter) {
			this.priory = priory;
			this.converter = converter;
		}
	}

	/**
	 * Priority runs BigDecimal 0, BigInteger 1, Double 2, Float 3, Long 4, Integer 5, with dates
	 * at -1 and null or other types at -10.
	 */
	public ArgConverter getArgConverter(Object arg) {
		if (arg == null)
			return new ArgConverter(-10, ToTheSame);
		if (arg instanceof Number) {
			if (arg instanceof BigDecimal)
				return new ArgConverter(0, ConvertNumberToBigDecimal.Instance);
			if (arg instanceof BigInteger)
				return new ArgConverter(1, ConvertNumberToBigInteger.Instance);
			if (arg instanceof Double)
				return new ArgConverter(2, ConvertNumberToDouble.Instance);
			if (arg instanceof Float)
				return new ArgConverter(3, ConvertNumberToFloat.Instance);
			if (arg instanceof Long)
				return new ArgConverter(4, ConvertNumberToLong.Instance);
			if (arg instanceof Integer)
				return new ArgConverter(5, ConvertNumberToInteger.Instance);
			if (arg instanceof IDateTime)
				return new ArgConverter(-1, ConvertObjectToDateTime.Instance);
			// Any other Number, such as Short or Byte, is treated as an Integer.
			return new ArgConverter(5, ConvertNumberToInteger.Instance);
		}
		if (arg instanceof Date)
			return new ArgConverter(-1, ConvertObjectToDate.Instance);
		return new ArgConverter(-10, ToTheSame);
	}

	/**
	 * Gives both range bounds one type. With one null bound, or with bounds of the same class,
	 * only Short and Byte are widened to Integer.
	 */
	public Object[] normalizeTypeOfRangeValues(Object lowerValue, Object upperValue) {
		if (lowerValue == null) {
			if (upperValue == null) {
				return new Object[] { null, null };
			}
			final Class<?> c = upperValue.getClass();
			if (c == Short.class || c == Byte.class) {
				upperValue = ConvertNumberToInteger.Instance.convert((Number) upperValue);
			}
			return new Object[] { lowerValue, upperValue };
		}
		if (upperValue == null) {
			final Class<?> c = lowerValue.getClass();
			if (c == Short.class || c == Byte.class) {
				lowerValue = ConvertNumberToInteger.Instance.convert((Number) lowerValue);
			}
			return new Object[] { lowerValue, upperValue };
		}
		if (lowerValue.getClass() == upperValue.getClass()) {
			final Class<?> c = lowerValue.getClass();
			if (c == Short.class || c == Byte.class) {
				lowerValue = ConvertNumberToInteger.Instance.convert((Number) lowerValue);
				upperValue = ConvertNumberToInteger.Instance.convert((Number) upperValue);
			}
			return new Object[] { lowerValue, upperValue };
		}
		ArgConverter loC = getArgConverter(lowerValue);
		ArgConverter upC = getArgConverter(upperValue);
		// The converter of the lower-priority side converts the other value. For Integer (5) and
		// Double (2), the Integer bound becomes a Double. On equal priority, both values get the
		// lower value's converter, so a Short beside an Integer becomes an Integer too.
		if (loC.priory > upC.priory) {
			return new Object[] { upC.converter.convert(lowerValue), upperValue };
		} else {
			return new Object[] { loC.converter.convert(lowerValue), loC.converter.convert(upperValue) };
		}
	}

	/**
	 * Null bound arrays are returned unchanged, without any conversion.
	 */
	public Object[][] normalizeTypeOfRangeValues(Object[] lowerValue, Object[] upperValue) {
		if (lowerValue == null) {
			return new Object[][] { lowerValue, upperValue };
		}
		if (upperValue == null) {
			return new Object[][] { lowerValue, upperValue };
		}
		// Starts from the Integer converter, and any element with equal or lower priority replaces
		// it, so later elements win ties. Null and non-numeric elements have priority -10, so any
		// of them makes ToTheSame the converter for all elements.
		ArgConverter mainConverter = new ArgConverter(5, ConvertNumberToInteger.Instance);
		for (Object o : lowerValue) {
			ArgConverter c = getArgConverter(o);
			if (c.priory <= mainConverter.priory) {
				mainConverter = c;
			}
		}
		for (Object o : upperValue) {
			ArgConverter c = getArgConverter(o);
			if (c.priory <= mainConverter.priory) {
				mainConverter = c;
			}
		}
		Object[] newLowerValue = new Object[lowerValue.length];
		Object[] newUpperValue = new Object[upperValue.length];
		for (int i = 0; i < lowerValue.length; i++) {
			newLowerValue[i] = mainConverter.converter.convert(lowerValue[i]);
		}
		for (int i = 0; i < upperValue.length; i++) {
			newUpperValue[i] = mainConverter.converter.convert(upperValue[i]);
		}
		return new Object[][] { newLowerValue, newUpperValue };
	}

	/**
	 * Расширение сегмента в обе стороны на соседние символы '*' и '?'.
	 */
	protected TextSegment expandSegmentToPattern(TextSegment seg) {
		// Widens a segment over touching runs of '*' and '?' on both sides. In "ab**cd?" the
		// segment "cd" becomes "**cd?". When nothing is added, the same instance is returned.
		final String str = seg.source;
		boolean expandLeft;
		boolean expandRight;
		int s = seg.start;
		for (; s > 0; s--) {
			char c = str.charAt(s - 1);
			if (c != '*' && c != '?') {
				break;
			}
		}
		expandLeft = s < seg.start;
		int e = seg.end;
		final int len = str.length();
		for (; e < len; e++) {
			char c = str.charAt(e);
			if (c != '*' && c != '?') {
				break;
			}
		}
		expandRight = e > seg.end;
		if (!expandLeft && !expandRight) {
			return seg;
		}
		return new TextSegment(str, s, e);
	}
}
