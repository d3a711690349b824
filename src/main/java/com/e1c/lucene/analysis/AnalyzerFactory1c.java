/*
 * Builds Lucene analyzers for a language code and a purpose given as AnalyzerFlags. createAnalyzer
 * dispatches on the flags to one builder per purpose. Each builder fills an AnalyzerParams with a
 * stem filter from StemFilters, stop words from StopWords and a tokenizer factory, then wraps it
 * in a CustomAnalyzer. Subclasses change only the tokenizers, through getIndexingTokenizerFactory
 * and getQueryTokenizerFactory. Unsupported languages and purposes surface as
 * UnsupportedOperationException.
 */
package com.e1c.lucene.analysis;

import com.e1c.base.collection.IReadSet;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.locale.LangCode;
import com.e1c.core.text.Str;
import com.e1c.fts.api.text.AnalyzerFlags;
import com.e1c.lucene.analysis.api.IAnalyzerFactory;
import com.e1c.lucene.analysis.tokenizers.ITokenizerFactory;
import com.e1c.meta.Fast;
import com.e1c.meta.IsFactory;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardTokenizer;
import org.tartarus.snowball.SnowballProgram;

@IsFactory
public abstract class AnalyzerFactory1c implements IAnalyzerFactory {

    /**
     * Field names handed to the stem-filter and stop-word setup in every builder that uses them,
     * so adding a field here extends stemming and stop-word removal to it.
     */
    protected final String[] stemFields = new String[] {
            "content",
            "title",
            "", //default field
    };

    @Fast
    public static IReadSet<LangCode> getSupportedLangCodes() {
        return StemFilters.getInstance().getSupportedLangCodes();
    }

    /**
     * Every construction, including the one AnalyzerMap makes for each analyzer it builds, checks
     * that the empty language code is supported, so a setup without it fails before any analyzer
     * exists.
     */
    public AnalyzerFactory1c() {
        if (!getSupportedLangCodes().contains(LangCode.Empty))
            throw new UnsupportedOperationException(
                    "Empty language code must be supported for neutral analyzers.");
    }

    @Override
    public Analyzer createAnalyzer(LangCode langCode, AnalyzerFlags flags)
            throws UnsupportedOperationException
    {
        // The combined purposes are tested before the plain Stemming and Strict flags, and the
        // first test that passes decides; flags passing only the Stemming or Strict test get the
        // query variant.
        if (flags.hasExact(AnalyzerFlags.StemQuery))
            return createAnalyzer_StemQuery(langCode);
        if (flags.hasExact(AnalyzerFlags.StrictAndStemIndexing))
            return createAnalyzer_StrictAndStemIndexing(langCode);
        if (flags.hasExact(AnalyzerFlags.StemIndexing))
            return createAnalyzer_StemIndexing(langCode);
        if (flags.hasExact(AnalyzerFlags.StrictQuery))
            return createAnalyzer_StrictQuery(langCode);
        if (flags.hasExact(AnalyzerFlags.StrictIndexing))
            return createAnalyzer_StrictIndexing(langCode);
        if (flags.hasExact(AnalyzerFlags.Stemming))
            return createAnalyzer_StemQuery(langCode);
        if (flags.hasExact(AnalyzerFlags.Strict))
            return createAnalyzer_StrictQuery(langCode);
        throw unsupportedPurpose(flags);
    }

    /**
     * A null from makeFilter means the language has no stem filter and is rejected; stop words
     * already set by makeFilter are kept, and the StopWords set is loaded only when none were set.
     */
    protected Analyzer createAnalyzer_StemIndexing(LangCode langCode) {
        var params = StemFilters.getInstance().makeFilter(langCode, stemFields);
        if (params == null)
            throw unsupportedLang(langCode);

        params.tokenizer = getIndexingTokenizerFactory();

        if (params.stopWords == null)
            setStopWords(params, langCode);
        return new CustomAnalyzer(params);
    }

    protected Analyzer createAnalyzer_StrictAndStemIndexing(LangCode langCode) {
        var params = StemFilters.getInstance().makeFilter(langCode, stemFields);
        if (params == null)
            throw unsupportedLang(langCode);

        setStopWords(params, langCode);

        params.tokenizer = getIndexingTokenizerFactory();

        // Stop words were replaced unconditionally above; here the stem filter for stemFields is
        // swapped for one wrapping the stream in an original-terms filter, creating a fresh
        // SnowballProgram for each filter and rethrowing any exception from create unchecked.
        if (params.snowballFactory != null)
            params.setStemFilter(stemFields, (s) -> {
                try {
                    return new IncludeOriginalTermsSnowballFilter(s,
                            (SnowballProgram) params.snowballFactory.create());
                }
                catch (Exception e) {
                    throw UncheckedError.wrapError(e);
                }
            });
        else if (params.stemFilter != null) {
            // The previous filter is captured in a local because params.stemFilter is reassigned
            // next; reading the field inside the lambda would make the new filter call itself.
            var env = params.stemFilter;
            params.stemFilter = (s, f) -> env.envelope(new IncludeOriginalTermsFilter(s), f);
        }
        return new CustomAnalyzer(params);
    }

    /**
     * The factory receives a field name, which this default ignores, returning a new
     * StandardTokenizer for each call.
     */
    protected ITokenizerFactory getIndexingTokenizerFactory() {
        return f -> new StandardTokenizer();
    }

    protected ITokenizerFactory getQueryTokenizerFactory() {
        return f -> new StandardTokenizer();
    }

    //indexing without terms transformation
    protected Analyzer createAnalyzer_StrictIndexing(LangCode langCode) {
        // No stop words or stem filter are set and the language code is unused, so every language
        // gets the same analyzer; the strict query builder, by contrast, adds stop words.
        AnalyzerParams params = new AnalyzerParams();
        params.tokenizer = getIndexingTokenizerFactory();
        return new CustomAnalyzer(params);
    }

    protected Analyzer createAnalyzer_StemQuery(LangCode langCode) {
        AnalyzerParams params = StemFilters.getInstance().makeFilter(langCode, stemFields);
        if (params == null)
            throw unsupportedLang(langCode);

        setStopWords(params, langCode);
        params.tokenizer = getQueryTokenizerFactory();
        return new CustomAnalyzer(params);
    }

    /**
     * There is no null check here, so unlike the stemming builders this never rejects a language
     * itself.
     */
    protected Analyzer createAnalyzer_StrictQuery(LangCode langCode) {
        AnalyzerParams params = new AnalyzerParams();
        setStopWords(params, langCode);

        params.tokenizer = getQueryTokenizerFactory();
        return new CustomAnalyzer(params);
    }

    protected void setStopWords(AnalyzerParams params, LangCode langCode) {
        // The stop-word set is passed as a supplier, so StopWords is consulted only when
        // AnalyzerParams calls it.
        params.setStopWords(stemFields, () -> StopWords.getInstance().getStopWordSet(langCode));
    }

    protected UnsupportedOperationException unsupportedPurpose(AnalyzerFlags purpose) {
        return unsupportedError("The AnalyzePurpose is not supported for flags: "
                + purpose.display());
    }

    protected UnsupportedOperationException unsupportedLang(LangCode lang) {
        return unsupportedError("The language is not supported for language: "
                + lang);
    }

    /**
     * Returns rather than throws, so callers write throw; getClass names the concrete subclass,
     * giving for example "Can not create Analyzer by AnalyzerFactory1c_Standard. The language is
     * not supported for language: " followed by the code.
     */
    protected UnsupportedOperationException unsupportedError(String cause)
    {
        String msg = Str.concat(new String[] {
                "Can not create Analyzer by ", getClass().getSimpleName(), ". ", cause });
        return new UnsupportedOperationException(msg);
    }
}
