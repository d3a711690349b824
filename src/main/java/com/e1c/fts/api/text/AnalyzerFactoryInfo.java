/*
 * Describes one analyzer factory: the purpose flags it serves, the languages it accepts, and the
 * factory class with its constructor arguments.
 */
package com.e1c.fts.api.text;

import com.e1c.base.collection.IReadSet;
import com.e1c.base.locale.LangCode;

/**
 * Registration record for one analyzer factory: the purpose flags, the accepted languages, and the
 * class plus constructor arguments to create it with. The for* helpers fix the flags to one named
 * combination and pass no arguments.
 */
public class AnalyzerFactoryInfo {

	public final AnalyzerFlags flags;
	public final IReadSet<LangCode> langCodes;
	public final Class<?> factoryType;
	public final Object[] factoryArgs;

	public AnalyzerFactoryInfo(AnalyzerFlags flags, IReadSet<LangCode> langCodes, Class<?> factoryType,
			Object... factoryArgs) {
		this.flags = flags;
		this.langCodes = langCodes;
		this.factoryType = factoryType;
		// An array passed directly is stored, not copied.
		this.factoryArgs = factoryArgs;
	}

	public static AnalyzerFactoryInfo forStemQuery(IReadSet<LangCode> langCodes, Class<?> factoryType) {
		// StemQuery sets the Query and Stemming bits.
		return new AnalyzerFactoryInfo(AnalyzerFlags.StemQuery, langCodes, factoryType);
	}

	/**
	 * StrictQuery sets the Query and Strict bits.
	 */
	public static AnalyzerFactoryInfo forStrictQuery(IReadSet<LangCode> langCodes, Class<?> factoryType) {
		return new AnalyzerFactoryInfo(AnalyzerFlags.StrictQuery, langCodes, factoryType);
	}

	public static AnalyzerFactoryInfo forStrictIndexing(IReadSet<LangCode> langCodes, Class<?> factoryType) {
		return new AnalyzerFactoryInfo(AnalyzerFlags.StrictIndexing, langCodes, factoryType);
	}

	/**
	 * The only helper whose flags combine three bits: Indexing, Strict and Stemming.
	 */
	public static AnalyzerFactoryInfo forStrictAndStemIndexing(IReadSet<LangCode> langCodes, Class<?> factoryType) {
		return new AnalyzerFactoryInfo(AnalyzerFlags.StrictAndStemIndexing, langCodes, factoryType);
	}

	public static AnalyzerFactoryInfo forStemIndexing(IReadSet<LangCode> langCodes, Class<?> factoryType) {
		return new AnalyzerFactoryInfo(AnalyzerFlags.StemIndexing, langCodes, factoryType);
	}
}
