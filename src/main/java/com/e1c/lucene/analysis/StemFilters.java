/*
 * Maps a language code to an AnalyzerParams that holds the token filters for that language. The
 * filter is a Snowball stemmer, a Lucene stem filter or an identity filter, and some languages add
 * a filter run before stop-word removal or a language-specific lower-case filter. The constructor
 * fills two lookup collections: registeredLanguages has one code per language, and
 * supportedLangCodes has every short or long code that makeFilter recognizes. makeFilter is a
 * single switch on the code string that reads no stored state and builds new params on each call.
 * getInstance hands out one shared object, created lazily from the class that the application
 * settings return for StemFilters.
 */
package com.e1c.lucene.analysis;

import com.e1c.base.collection.ILineList;
import com.e1c.base.collection.IReadList;
import com.e1c.base.collection.IReadSet;
import com.e1c.base.locale.LangCode;
import com.e1c.core.Obj;
import com.e1c.core.app.App;
import com.e1c.core.collection.LineList;
import com.e1c.core.collection.ReadSet;
import com.e1c.meta.Nullable;
import com.e1c.meta.ReturnNull;

import org.apache.lucene.analysis.ar.ArabicNormalizationFilter;
import org.apache.lucene.analysis.ar.ArabicStemFilter;
import org.apache.lucene.analysis.bg.BulgarianStemFilter;
import org.apache.lucene.analysis.bn.BengaliStemFilter;
import org.apache.lucene.analysis.br.BrazilianStemFilter;
import org.apache.lucene.analysis.core.DecimalDigitFilter;
import org.apache.lucene.analysis.cz.CzechStemFilter;
import org.apache.lucene.analysis.el.GreekStemFilter;
import org.apache.lucene.analysis.en.EnglishPossessiveFilter;
import org.apache.lucene.analysis.en.PorterStemFilter;
import org.apache.lucene.analysis.fa.PersianNormalizationFilter;
import org.apache.lucene.analysis.gl.GalicianStemFilter;
import org.apache.lucene.analysis.hi.HindiNormalizationFilter;
import org.apache.lucene.analysis.hi.HindiStemFilter;
import org.apache.lucene.analysis.id.IndonesianStemFilter;
import org.apache.lucene.analysis.in.IndicNormalizationFilter;
import org.apache.lucene.analysis.lv.LatvianStemFilter;
import org.apache.lucene.analysis.tr.ApostropheFilter;
import org.apache.lucene.analysis.tr.TurkishLowerCaseFilter;
import org.tartarus.snowball.ext.ArmenianStemmer;
import org.tartarus.snowball.ext.BasqueStemmer;
import org.tartarus.snowball.ext.CatalanStemmer;
import org.tartarus.snowball.ext.DanishStemmer;
import org.tartarus.snowball.ext.DutchStemmer;
import org.tartarus.snowball.ext.FinnishStemmer;
import org.tartarus.snowball.ext.FrenchStemmer;
import org.tartarus.snowball.ext.GermanStemmer;
import org.tartarus.snowball.ext.HungarianStemmer;
import org.tartarus.snowball.ext.IrishStemmer;
import org.tartarus.snowball.ext.ItalianStemmer;
import org.tartarus.snowball.ext.LithuanianStemmer;
import org.tartarus.snowball.ext.NorwegianStemmer;
import org.tartarus.snowball.ext.PortugueseStemmer;
import org.tartarus.snowball.ext.RomanianStemmer;
import org.tartarus.snowball.ext.RussianStemmer;
import org.tartarus.snowball.ext.SpanishStemmer;
import org.tartarus.snowball.ext.SwedishStemmer;
import org.tartarus.snowball.ext.TurkishStemmer;

public class StemFilters {

	/**
	 * One code per language that makeFilter can build params for, mostly in three-letter form; it
	 * is filled once in the constructor and exposed through getRegisteredLanguages.
	 */
	protected final ILineList<LangCode> registeredLanguages;

	/**
	 * Returns the field itself, typed as a read-only list, so callers see the entries the
	 * constructor stored.
	 */
	public IReadList<LangCode> getRegisteredLanguages() {
		return registeredLanguages;
	}

	public StemFilters() {
		//Список языков в которым мы можем создать фильтр
		String[] languageList = new String[] { "hye", "eus", "cat", "dan", "nld",
				"fin", "fra", "deu", "hun", "gle", "ita", "lit", "nor", "por",
				"ron", "rus", "spa", "swe", "tur", "ara", "bul", "ben", "br",
				"ces", "ell", "eng", "fas", "glg", "hin", "ind", "lav", "tha" };
		// Each string becomes a LangCode through its constructor, in the order of the array above.
		registeredLanguages = LineList.copy(languageList,
				code -> new LangCode(code));
		// Every string here, including the empty code and alternative forms such as "cz" beside
		// "ces", or "in" and "id" beside "ind", is also a case label in makeFilter; a code added
		// to the switch needs adding here as well to keep the two in step.
		LangCode[] supportedLangCodesList = new LangCode[] {
				LangCode.of(""), LangCode.of("hye"), LangCode.of("hy"),
				LangCode.of("eus"), LangCode.of("eu"), LangCode.of("cat"),
				LangCode.of("ca"), LangCode.of("dan"), LangCode.of("da"),
				LangCode.of("nld"), LangCode.of("nl"), LangCode.of("fin"),
				LangCode.of("fi"), LangCode.of("fra"), LangCode.of("fr"),
				LangCode.of("deu"), LangCode.of("de"), LangCode.of("hun"),
				LangCode.of("hu"), LangCode.of("gle"), LangCode.of("ga"),
				LangCode.of("ita"), LangCode.of("it"), LangCode.of("lit"),
				LangCode.of("lt"), LangCode.of("nor"), LangCode.of("no"),
				LangCode.of("por"), LangCode.of("pt"), LangCode.of("ron"),
				LangCode.of("ro"), LangCode.of("rus"), LangCode.of("ru"),
				LangCode.of("spa"), LangCode.of("es"), LangCode.of("swe"),
				LangCode.of("sv"), LangCode.of("tur"), LangCode.of("tr"),
				LangCode.of("ara"), LangCode.of("ar"), LangCode.of("bul"),
				LangCode.of("bg"), LangCode.of("ben"), LangCode.of("bn"),
				LangCode.of("br"), LangCode.of("ces"), LangCode.of("cs"),
				LangCode.of("cz"), LangCode.of("ell"), LangCode.of("el"),
				LangCode.of("eng"), LangCode.of("en"), LangCode.of("fas"),
				LangCode.of("fa"), LangCode.of("glg"), LangCode.of("gl"),
				LangCode.of("hin"), LangCode.of("hi"), LangCode.of("ind"),
				LangCode.of("in"), LangCode.of("id"), LangCode.of("lav"),
				LangCode.of("lv"), LangCode.of("tha"), LangCode.of("th") };
		// This set is what getSupportedLangCodes returns; the final field is assigned here even
		// though its declaration sits below the constructor.
		supportedLangCodes = ReadSet.of(supportedLangCodesList);
	}

	/**
	 * Коды языков для которых можно создать фильтр.
	 */
	protected final IReadSet<LangCode> supportedLangCodes;

	/**
	 * Returns the set built in the constructor, whose entries were all made from strings that
	 * appear as case labels in makeFilter.
	 */
	public IReadSet<LangCode> getSupportedLangCodes() {
		return supportedLangCodes;
	}

	/**
	 * Создать фильтр для <code>langCode</code>.
	 * 
	 * @param langCode - код языка
	 * @return сформированные параметры или null
	 */
	@ReturnNull
	public AnalyzerParams makeFilter(LangCode langCode) {
		// Delegates with no drop words, so AnalyzerParams receives null in place of the drop-word
		// array.
		return makeFilter(langCode, null);
	}

	/**
	 * Создать фильтр для <code>langCode</code>.
	 * 
	 * @param langCode - код языка
	 * @return сформированные параметры или null
	 */
	@SuppressWarnings("resource")
	@ReturnNull
	public AnalyzerParams makeFilter(LangCode langCode,
			@Nullable String[] dropWords) {
		// Switches on the raw code string, so langCode must not be null, and the short and long
		// forms of a language fall through to the same branch; for example "de" and "deu" both
		// build a GermanStemmer program, while an unknown code such as "xx" reaches default and
		// returns null.
		switch (langCode.code) {
		// The empty code gets a stem filter that returns its input stream unchanged and ignores
		// its second argument, so no stemming happens.
		case "":
			return new AnalyzerParams()
					.setStemFilter((in, dropWords2) -> in);

		// The branches from here through Swedish only set a Snowball program, handing dropWords to
		// AnalyzerParams together with the stemmer constructor.
		case "hye":
		case "hy":
			return new AnalyzerParams()
					.setSnowballProgram(dropWords, ArmenianStemmer::new);

		case "eus":
		case "eu":
			return new AnalyzerParams()
					.setSnowballProgram(dropWords, BasqueStemmer::new);

		case "cat":
		case "ca":
			return new AnalyzerParams()
					.setSnowballProgram(dropWords, CatalanStemmer::new);

		case "dan":
		case "da":
			return new AnalyzerParams()
					.setSnowballProgram(dropWords, DanishStemmer::new);

		case "nld":
		case "nl":
			return new AnalyzerParams()
					.setSnowballProgram(dropWords, DutchStemmer::new);

		case "fin":
		case "fi":
			return new AnalyzerParams()
					.setSnowballProgram(dropWords, FinnishStemmer::new);

		case "fra":
		case "fr":
			return new AnalyzerParams()
					.setSnowballProgram(dropWords, FrenchStemmer::new);

		case "deu":
		case "de":
			return new AnalyzerParams()
					.setSnowballProgram(dropWords, GermanStemmer::new);

		case "hun":
		case "hu":
			return new AnalyzerParams()
					.setSnowballProgram(dropWords, HungarianStemmer::new);

		case "gle":
		case "ga":
			return new AnalyzerParams()
					.setSnowballProgram(dropWords, IrishStemmer::new);

		case "ita":
		case "it":
			return new AnalyzerParams()
					.setSnowballProgram(dropWords, ItalianStemmer::new);

		case "lit":
		case "lt":
			return new AnalyzerParams()
					.setSnowballProgram(dropWords, LithuanianStemmer::new);

		case "nor":
		case "no":
			return new AnalyzerParams()
					.setSnowballProgram(dropWords, NorwegianStemmer::new);

		case "por":
		case "pt":
			return new AnalyzerParams()
					.setSnowballProgram(dropWords, PortugueseStemmer::new);

		case "ron":
		case "ro":
			return new AnalyzerParams()
					.setSnowballProgram(dropWords, RomanianStemmer::new);

		case "rus":
		case "ru":
			return new AnalyzerParams()
					.setSnowballProgram(dropWords, RussianStemmer::new);

		case "spa":
		case "es":
			return new AnalyzerParams()
					.setSnowballProgram(dropWords, SpanishStemmer::new);

		case "swe":
		case "sv":
			return new AnalyzerParams()
					.setSnowballProgram(dropWords, SwedishStemmer::new);

		// Turkish is the only Snowball language with extra filters: an apostrophe filter placed
		// before stop-word removal and a Turkish lower-case filter whose lambda ignores its second
		// argument.
		case "tur":
		case "tr":
			return new AnalyzerParams()
					.setSnowballProgram(dropWords, TurkishStemmer::new)
					.setPreStopWordFilter(dropWords, ApostropheFilter::new)
					.setLowerCaseFilter((in, dropWords2) -> new TurkishLowerCaseFilter(in));

		// From here on, languages use Lucene stem filters built on the input stream instead of
		// Snowball programs.
		case "ara":
		case "ar":
			return new AnalyzerParams()
					.setStemFilter(dropWords, ArabicStemFilter::new);

		case "bul":
		case "bg":
			return new AnalyzerParams()
					.setStemFilter(dropWords, BulgarianStemFilter::new);

		case "ben":
		case "bn":
			return new AnalyzerParams()
					.setStemFilter(dropWords, BengaliStemFilter::new);

		// "br" has a single label, while the other languages accept both a short and a long code.
		case "br":
			return new AnalyzerParams()
					.setStemFilter(dropWords, BrazilianStemFilter::new);

		case "ces":
		case "cs":
		case "cz":
			return new AnalyzerParams()
					.setStemFilter(dropWords, CzechStemFilter::new);

		case "ell":
		case "el":
			return new AnalyzerParams()
					.setStemFilter(dropWords, GreekStemFilter::new);

		// English stems with the Porter filter and strips possessive endings before stop-word
		// removal.
		case "eng":
		case "en":
			return new AnalyzerParams()
					.setStemFilter(dropWords, PorterStemFilter::new)
					.setPreStopWordFilter(dropWords, EnglishPossessiveFilter::new);

		// For Persian the stem slot holds a normalization filter, and the pre-stop-word chain
		// first folds decimal digits and then applies Arabic normalization, because the innermost
		// wrapped stream handles each token first.
		case "fas":
		case "fa":
			return new AnalyzerParams()
					.setStemFilter(dropWords, PersianNormalizationFilter::new)
					.setPreStopWordFilter(dropWords, in -> new ArabicNormalizationFilter(new DecimalDigitFilter(in)));

		case "glg":
		case "gl":
			return new AnalyzerParams()
					.setStemFilter(dropWords, GalicianStemFilter::new);

		// Read from the inside out, Hindi's pre-stop-word chain folds decimal digits, then applies
		// Indic normalization, then Hindi normalization.
		case "hin":
		case "hi":
			return new AnalyzerParams()
					.setStemFilter(dropWords, HindiStemFilter::new)
					.setPreStopWordFilter(dropWords,
							in -> new HindiNormalizationFilter(new IndicNormalizationFilter(new DecimalDigitFilter(in))));

		case "ind":
		case "in":
		case "id":
			return new AnalyzerParams()
					.setStemFilter(dropWords, IndonesianStemFilter::new);

		case "lav":
		case "lv":
			return new AnalyzerParams()
					.setStemFilter(dropWords, LatvianStemFilter::new);

		// Thai gets no stemming; only decimal digits are folded before stop-word removal.
		case "tha":
		case "th":
			return new AnalyzerParams()
					.setStemFilter((in, dropWords2) -> in) // пустой фильтр
					.setPreStopWordFilter(dropWords, DecimalDigitFilter::new);

		// Null tells the caller that no filter exists for this code.
		default:
			return null;

		}
	}

	/**
	 * Единственный объект класса.
	 */
	protected volatile static StemFilters instance = null;

	/**
	 * @return единственный объект класса.
	 */
	public static StemFilters getInstance() {
		// Unlocked fast path; because instance is volatile, a thread that sees it non-null also
		// sees a fully constructed object.
		if (instance != null) {
			return instance;
		}
		// The second test inside the lock stops two threads that both saw null from each creating
		// an object.
		synchronized (StemFilters.class) {
			if (instance != null) {
				return instance;
			}
			// The class to create is whatever App.settings().findExtension returns for
			// StemFilters, and the cast below requires it to be StemFilters or a subclass.
			Class<?> implClass = App.settings()
					.findExtension(StemFilters.class);
			instance = (StemFilters) Obj.newInstance(implClass);
		}
		return instance;
	}

}
