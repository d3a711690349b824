/*
 * Caches Lucene analyzers per language code and purpose flags, building each on first request from
 * a list of AnalyzerFactoryInfo entries. getAnalyzerInternal is the single path into the cache: on
 * a miss it instantiates the first factory whose flags match exactly and whose languages include
 * the code. getAnalyzer and getDefaultAnalyzer add fallbacks from the bare Query or Indexing
 * purpose to its strict or stemming form. Each constructor ends by building both default
 * analyzers, so a map that cannot serve them fails at construction with ObjectNotFoundException.
 */
package com.e1c.lucene.analysis;

import com.e1c.base.exception.ObjectNotFoundException;
import com.e1c.base.id.IId;
import com.e1c.base.locale.LangCode;
import com.e1c.core.Obj;
import com.e1c.core.collection.ReadSet;
import com.e1c.core.text.Str;
import com.e1c.fts.api.text.AnalyzerFactoryInfo;
import com.e1c.fts.api.text.AnalyzerFlags;
import com.e1c.lucene.analysis.api.IAnalyzerFactory;
import com.e1c.lucene.analysis.api.IAnalyzerMap;
import com.e1c.meta.Immutable;
import com.e1c.meta.Threadsafe;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.lucene.analysis.Analyzer;

@Immutable
@Threadsafe
public class AnalyzerMap implements IAnalyzerMap {

    /**
     * Holds built analyzers plus entries aliased under the bare Indexing or Query flags by
     * getDefaultAnalyzer; a lookup that finds no factory leaves no entry, so it is retried on each
     * call.
     */
    protected final Map<Key, Analyzer> map = new ConcurrentHashMap<>();
    protected final LangCode indexingDefaultLang;
    protected final LangCode queryParseDefaultLang;

    /**
     * Scanned in order on each miss, so when two entries share flags and a language the earlier
     * one wins.
     */
    protected AnalyzerFactoryInfo[] factories;

    public AnalyzerMap() {
        this(AnalyzerFactory1c_Standard.class, LangCode.Empty, LangCode.Empty);
    }

    public AnalyzerMap(
            LangCode indexingDefaultLang,
            LangCode queryParseDefaultLang)
            throws ObjectNotFoundException
    {
        this(AnalyzerFactory1c_Standard.class,
                indexingDefaultLang,
                queryParseDefaultLang);
    }

    public AnalyzerMap(
            AnalyzerFactoryInfo[] factories,
            LangCode indexingDefaultLang,
            LangCode queryParseDefaultLang)
            throws ObjectNotFoundException
    {
        this.queryParseDefaultLang = Objects.requireNonNull(queryParseDefaultLang);
        this.indexingDefaultLang = Objects.requireNonNull(indexingDefaultLang);

        // Cloning the array keeps later changes to the caller's array out of the map, while the
        // entries themselves are shared.
        this.factories = factories.clone();
        checkDefaultLanguage();
    }

    public AnalyzerMap(
            Class<?> analyzerFactoryType,
            LangCode indexingDefaultLang,
            LangCode queryParseDefaultLang)
            throws ObjectNotFoundException
    {
        this.queryParseDefaultLang = Objects.requireNonNull(queryParseDefaultLang);
        this.indexingDefaultLang = Objects.requireNonNull(indexingDefaultLang);

        // Query purposes accept the empty language and the query default, indexing purposes the
        // empty language and the indexing default; a request for any other language finds no
        // factory.
        var queryCodes = ReadSet.of(
                LangCode.Empty,
                queryParseDefaultLang
                );
        var indexCodes = ReadSet.of(
                LangCode.Empty,
                indexingDefaultLang
                );

        this.factories = new AnalyzerFactoryInfo[]{
                AnalyzerFactoryInfo.forStemQuery(queryCodes, analyzerFactoryType),
                AnalyzerFactoryInfo.forStrictQuery(queryCodes, analyzerFactoryType),
                AnalyzerFactoryInfo.forStrictIndexing(indexCodes, analyzerFactoryType),
                AnalyzerFactoryInfo.forStrictAndStemIndexing(indexCodes, analyzerFactoryType),
                AnalyzerFactoryInfo.forStemIndexing(indexCodes, analyzerFactoryType)
        };
        checkDefaultLanguage();
    }

    public AnalyzerMap(
            AnalyzerMap map,
            LangCode indexingDefaultLang,
            LangCode queryParseDefaultLang)
            throws ObjectNotFoundException
    {
        this.queryParseDefaultLang = Objects.requireNonNull(queryParseDefaultLang);
        this.indexingDefaultLang = Objects.requireNonNull(indexingDefaultLang);

        // Copies the factory list and every analyzer already built, including default aliases, so
        // both maps share analyzer instances and aliases cached under the source's defaults stay
        // even when the defaults differ.
        this.factories = map.factories.clone();
        this.map.putAll(map.map);
        checkDefaultLanguage();
    }

    /**
     * Both results are discarded; the calls throw ObjectNotFoundException early and leave the
     * default analyzers cached.
     */
    protected void checkDefaultLanguage() {
        getDefaultAnalyzer(AnalyzerFlags.Indexing);
        getDefaultAnalyzer(AnalyzerFlags.Query);
    }

    @Override
    public LangCode getDefaultLanguage(AnalyzerFlags flags) {
        // Query is tested before Indexing; flags passing neither test give the empty language.
        if (flags.hasExact(AnalyzerFlags.Query))
            return queryParseDefaultLang;
        if (flags.hasExact(AnalyzerFlags.Indexing))
            return indexingDefaultLang;
        return LangCode.Empty;
    }

    @Override
    public Analyzer getDefaultAnalyzer(AnalyzerFlags flags)
            throws ObjectNotFoundException
    {
        Analyzer a;
        // Indexing is tested first and its failure throws, so flags passing both tests never reach
        // the query branch.
        if (flags.hasExact(AnalyzerFlags.Indexing))
        {
            a = getAnalyzerInternal(indexingDefaultLang, flags);
            if (a != null)
                return a;
            // Only for the bare Indexing purpose: the empty language falls back to strict
            // indexing, any other to stemming indexing, and the result is stored under the bare
            // key so the next lookup finds it directly.
            if (flags.flags() == AnalyzerFlags.Indexing.flags())
            {
                if (indexingDefaultLang.isEmpty())
                    a = getAnalyzerInternal(indexingDefaultLang, AnalyzerFlags.StrictIndexing);
                else
                    a = getAnalyzerInternal(indexingDefaultLang, AnalyzerFlags.StemIndexing);
                if (a != null)
                {
                    map.putIfAbsent(new Key(indexingDefaultLang, AnalyzerFlags.Indexing), a);
                    return a;
                }
            }
            throw notFound(indexingDefaultLang, flags, null);
        }

        if (flags.hasExact(AnalyzerFlags.Query))
        {
            a = getAnalyzerInternal(queryParseDefaultLang, flags);
            if (a != null)
                return a;

            if (flags.flags() == AnalyzerFlags.Query.flags())
            {
                if (queryParseDefaultLang.isEmpty())
                    a = getAnalyzerInternal(queryParseDefaultLang, AnalyzerFlags.StrictQuery);
                else
                    a = getAnalyzerInternal(queryParseDefaultLang, AnalyzerFlags.StemQuery);
                if (a != null)
                {
                    map.putIfAbsent(new Key(queryParseDefaultLang, AnalyzerFlags.Query), a);
                    return a;
                }
            }

            // Extra fallback that also applies to specific query flags: with a non-empty default
            // language, the empty-language strict analyzer is tried and then the stemming one, and
            // neither result is aliased.
            if (!queryParseDefaultLang.isEmpty())
            {
                a = getAnalyzerInternal(LangCode.Empty, AnalyzerFlags.StrictQuery);
                if (a != null)
                    return a;
                a = getAnalyzerInternal(LangCode.Empty, AnalyzerFlags.StemQuery);
                if (a != null)
                    return a;
            }
        }
        // Flags passing neither the Indexing nor the Query test end here too, reported with the
        // query default language.
        throw notFound(queryParseDefaultLang, flags, null);
    }

    @Override
    public Analyzer getAnalyzer(
            LangCode langCode,
            AnalyzerFlags flags)
            throws ObjectNotFoundException
    {
        // On a miss only the bare Query or Indexing purpose gets a retry, with a strict or
        // stemming flag ORed in, and unlike getDefaultAnalyzer the result is not stored under the
        // bare key; for example getAnalyzer(L, Query) with L not empty retries with Query ORed
        // with StemQuery.
        Analyzer a = getAnalyzerInternal(langCode, flags);
        if (a == null)
        {
            if (flags.flags() == AnalyzerFlags.Query.flags())
            {
                if (langCode.isEmpty())
                    a = getAnalyzerInternal(langCode,
                            (AnalyzerFlags) flags.or(AnalyzerFlags.StrictQuery));
                else
                    a = getAnalyzerInternal(langCode,
                            (AnalyzerFlags) flags.or(AnalyzerFlags.StemQuery));
            }
            else if (flags.flags() == AnalyzerFlags.Indexing.flags())
            {
                if (langCode.isEmpty())
                    a = getAnalyzerInternal(langCode,
                            (AnalyzerFlags) flags.or(AnalyzerFlags.StrictIndexing));
                else
                    a = getAnalyzerInternal(langCode,
                            (AnalyzerFlags) flags.or(AnalyzerFlags.StemIndexing));
            }
        }
        if (a != null)
            return a;
        throw notFound(langCode, flags, null);
    }

    protected Analyzer getAnalyzerInternal(
            LangCode langCode,
            AnalyzerFlags flags)
    {
        // compute runs the remapping atomically per key, so concurrent first requests build one
        // analyzer; returning null stores nothing, and an exception from createAnalyzer propagates
        // with nothing stored.
        Analyzer a = map.compute(new Key(langCode, flags), (k,v)-> {
            if (v == null)
            {
                for (var f : factories)
                {
                    // Flags must match as whole bit sets, not as subsets; a matching factory that
                    // cannot build the analyzer throws instead of letting a later entry try.
                    if (f.flags.flags() == flags.flags()
                            && f.langCodes.contains(langCode))
                    {
                        return createAnalyzer(f, langCode);
                    }
                }
            }
            return v;
        });
        return a;
    }

    protected ObjectNotFoundException notFound(
            LangCode langCode,
            AnalyzerFlags flags,
            Throwable cause)
    {
        String msg = Str.concat("Analyzer not found for language '", langCode,
                "' and for purpose (", flags.display(), ").");
        return new ObjectNotFoundException(msg, cause);
    }

    protected Analyzer createAnalyzer(AnalyzerFactoryInfo info,
            LangCode langCode) {
        // A new factory is instantiated for every analyzer built, and exceptions from that
        // construction are outside the try, so they are not converted.
        IAnalyzerFactory factory = (IAnalyzerFactory)
                Obj.newInstance(info.factoryType, info.factoryArgs);
        try {
            return factory.createAnalyzer(langCode, info.flags);
        }
        catch (UnsupportedOperationException ex)
        {
            // UnsupportedOperationException from the factory becomes ObjectNotFoundException, with
            // the original kept as the cause.
            throw notFound(langCode, info.flags, ex);
        }
    }

    /**
     * Compares the language by its code string and the purpose by its flag bits, so distinct
     * LangCode objects with the same code share cache entries.
     */
    protected static final class Key implements IId {

        public final String langCode;
        public final int analyzerFlags;

        public Key(LangCode langCode, AnalyzerFlags flags)
        {
            this.langCode = langCode.code;
            this.analyzerFlags = flags.flags();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;
            Key key = (Key)o;
            return analyzerFlags == key.analyzerFlags
                    && langCode.equals(key.langCode);
        }
        @Override
        public int hashCode() {
            // The int product may overflow, which only changes the hash value; for example a code
            // hashing to 10 with flags 3 gives (10+7)*3 = 51.
            return (langCode.hashCode()+7)*analyzerFlags;
        }

        @Override
        public String toString()
        {
            // Rebuilds AnalyzerFlags from the stored bits only for display, giving the code, an
            // underscore and the flags' display text.
            return langCode + "_" + new AnalyzerFlags(analyzerFlags).display();
        }
    }
}
