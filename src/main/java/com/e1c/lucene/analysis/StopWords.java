/*
 * Supplies a stop-word set for each language code and caches each set after its first request.
 * getStopWordSet is the entry point: on a cache miss it calls loadStopWordSet and caches the
 * result wrapped as unmodifiable. loadStopWordSet picks Lucene's built-in English set, a Snowball
 * resource or a per-language word file read through loadStopwordSet. getInstance shares one
 * object, created lazily from the class the application settings return for StopWords.
 */
package com.e1c.lucene.analysis;

import com.e1c.base.exception.UncheckedError;
import com.e1c.base.locale.LangCode;
import com.e1c.base.resources.IResource;
import com.e1c.core.Obj;
import com.e1c.core.app.App;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.lucene.analysis.CharArraySet;
import org.apache.lucene.analysis.WordlistLoader;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.util.IOUtils;

public class StopWords {

	/**
	 * Слова, которые следует игнорировать, не индексировать.
	 */
	protected final ConcurrentMap<String, CharArraySet> stopWords = new ConcurrentHashMap<String, CharArraySet>();

	/**
	 * Возвращает неизменяемый стоп-лист для заданного языка, загружая его
	 * при первом обращении.
	 */
	public CharArraySet getStopWordSet(LangCode langCode) {
		// The cache key is the code string, so "de" and "deu" are separate entries that each load
		// the same file once; computeIfAbsent on a ConcurrentHashMap runs the loader at most once
		// per key under concurrent calls, and if the loader throws, no entry is stored and a later
		// call tries again.
		return stopWords.computeIfAbsent(langCode.code, code -> {
			CharArraySet stopWords = loadStopWordSet(langCode);
			// Wrapping stops callers from changing a set shared by every later caller; the
			// assignment only updates the lambda's local variable, and the wrapped set is what
			// gets cached.
			return stopWords = CharArraySet.unmodifiableSet(stopWords);
		});
	}

	/**
	 * Загружает стоп-лист для заданного языка.
	 */
	protected CharArraySet loadStopWordSet(LangCode lang) {
		final String basePath = "org/apache/lucene/analysis/";
		String fileName;
		// Codes without a case here, such as "tur" or "tha", fall to default and receive the
		// English set, as does the empty code.
		switch (lang.code) {
		case "":
			return StandardAnalyzer.ENGLISH_STOP_WORDS_SET;

		case "eng":
		case "en":
			return StandardAnalyzer.ENGLISH_STOP_WORDS_SET;

		case "dan":
		case "da":
			// Snowball languages load their list by file name through SnowballResources.
			return SnowballResources.loadWordSet("danish_stop.txt");

		case "nld":
		case "nl":
			return SnowballResources.loadWordSet("dutch_stop.txt");

		case "fin":
		case "fi":
			return SnowballResources.loadWordSet("finnish_stop.txt");

		case "fra":
		case "fr":
			return SnowballResources.loadWordSet("french_stop.txt");

		case "deu":
		case "de":
			return SnowballResources.loadWordSet("german_stop.txt");

		case "hun":
		case "hu":
			return SnowballResources.loadWordSet("hungarian_stop.txt");

		case "ita":
		case "it":
			return SnowballResources.loadWordSet("italian_stop.txt");

		case "nor":
		case "no":
			return SnowballResources.loadWordSet("norwegian_stop.txt");

		case "por":
		case "pt":
			return SnowballResources.loadWordSet("portuguese_stop.txt");

		case "rus":
		case "ru":
			return SnowballResources.loadWordSet("russian_stop.txt");

		case "spa":
		case "es":
			return SnowballResources.loadWordSet("spanish_stop.txt");

		case "swe":
		case "sv":
			return SnowballResources.loadWordSet("swedish_stop.txt");

		// The remaining cases build a resource path under basePath, e.g. "bg" gives
		// "org/apache/lucene/analysis/bg/stopwords.txt", and read it case-sensitively with "#" as
		// the comment marker.
		case "ara":
		case "ar":
			fileName = basePath + "ar/stopwords.txt";
			return loadStopwordSet(false, fileName, "#");

		case "bul":
		case "bg":
			fileName = basePath + "bg/stopwords.txt";
			return loadStopwordSet(false, fileName, "#");

		case "ben":
		case "bn":
			fileName = basePath + "bn/stopwords.txt";
			return loadStopwordSet(false, fileName, "#");

		case "bre":
		case "br":
			fileName = basePath + "br/stopwords.txt";
			return loadStopwordSet(false, fileName, "#");

		case "cat":
		case "ca":
			fileName = basePath + "ca/stopwords.txt";
			return loadStopwordSet(false, fileName, "#");

		case "ces":
		case "cs":
		case "cz":
			// "ces", "cs" and "cz" all read the file in the "cz" directory.
			fileName = basePath + "cz/stopwords.txt";
			return loadStopwordSet(false, fileName, "#");

		case "ell":
		case "el":
			fileName = basePath + "el/stopwords.txt";
			return loadStopwordSet(false, fileName, "#");

		case "eus":
		case "eu":
			fileName = basePath + "eu/stopwords.txt";
			return loadStopwordSet(false, fileName, "#");

		case "fas":
		case "fa":
			fileName = basePath + "fa/stopwords.txt";
			return loadStopwordSet(false, fileName, "#");

		case "gle":
		case "ga":
			fileName = basePath + "ga/stopwords.txt";
			return loadStopwordSet(false, fileName, "#");

		case "glg":
		case "gl":
			fileName = basePath + "gl/stopwords.txt";
			return loadStopwordSet(false, fileName, "#");

		case "hin":
		case "hi":
			fileName = basePath + "hi/stopwords.txt";
			return loadStopwordSet(false, fileName, "#");

		default:
			return StandardAnalyzer.ENGLISH_STOP_WORDS_SET;

		}
	}

	/**
	 * Reads a word list from a resource located through the application's resource reader and
	 * decodes it as UTF-8; WordlistLoader skips lines that start with the comment marker, and
	 * ignoreCase decides whether the set matches words regardless of case.
	 */
	protected CharArraySet loadStopwordSet(boolean ignoreCase, String resource,
			String comment) {
		IResource res = App.settings().getResourceReader()
				.getResource(resource);
		Reader reader = null;
		CharArraySet wordSet;
		try {
			reader = IOUtils.getDecodingReader(res.openStream(),
					StandardCharsets.UTF_8);
			wordSet = WordlistLoader.getWordSet(reader, comment,
					new CharArraySet(16, ignoreCase));
			return wordSet;
		} catch (IOException ex) {
			// IO failures are rethrown unchecked, so callers such as the computeIfAbsent loader
			// need no throws clause.
			throw UncheckedError.wrapError(ex);
		} finally {
			try {
				// Runs on success and on failure; an exception thrown by this close replaces any
				// exception already propagating.
				IOUtils.close(reader);
			} catch (IOException ex) {
				throw UncheckedError.wrapError(ex);
			}
		}
	}

	/**
	 * Единственный объект класса.
	 */
	protected volatile static StopWords instance = null;

	/**
	 * @return единственный объект класса.
	 */
	public static StopWords getInstance() {
		if (instance != null) {
			return instance;
		}
		// Same double-checked locking as StemFilters, relying on the volatile instance field.
		synchronized (StopWords.class) {
			if (instance != null) {
				return instance;
			}
			Class<?> implClass = App.settings()
					.findExtension(StopWords.class);
			instance = (StopWords) Obj.newInstance(implClass);
		}
		return instance;
	}

}
