/*
 * Uses the suffix-based decompose tokenizer set instead of the standard one; the two tokenizer
 * overrides repeat the parent's bodies.
 */
package com.e1c.lucene.analysis;

import com.e1c.lucene.analysis.tokenizers.Decompose1cTokenizers_Abstract;
import com.e1c.lucene.analysis.tokenizers.Decompose1cTokenizers_BySuffixes;
import com.e1c.meta.IsFactory;

import org.apache.lucene.analysis.Tokenizer;

public class AnalyzerFactory1c_DecomposeBySuffixes extends AnalyzerFactory1c_DecomposeStd
{
    /**
     * Called from the parent's field initializer, before this class's own fields would be
     * initialized, so it must not read instance state.
     */
    @IsFactory
    @Override
    protected Decompose1cTokenizers_Abstract createDecompose1cTokenizersStd() {
        return new Decompose1cTokenizers_BySuffixes();
    }

    @IsFactory
    @Override
    protected Tokenizer createIndexingTokenizerForDecompose() {
        return decompose1cTokenizers.createIndexingTokenizer();
    }

    @IsFactory
    @Override
    protected Tokenizer createQueryTokenizerForDecompose() {
        return decompose1cTokenizers.createQueryTokenizer();
    }
}
