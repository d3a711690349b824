/*
 * Tokenizes the fields listed in decomposeFields with tokenizers from a Decompose1cTokenizers set
 * and every other field with a StandardTokenizer, for both indexing and query analyzers. The set
 * is created once per factory through createDecompose1cTokenizersStd, which subclasses override to
 * pick another set.
 */
package com.e1c.lucene.analysis;

import com.e1c.lucene.analysis.tokenizers.Decompose1cTokenizers_Abstract;
import com.e1c.lucene.analysis.tokenizers.Decompose1cTokenizers_Std;
import com.e1c.lucene.analysis.tokenizers.ITokenizerFactory;
import com.e1c.meta.IsFactory;

import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.standard.StandardTokenizer;

public class AnalyzerFactory1c_DecomposeStd extends AnalyzerFactory1c
{
    protected final String[] decomposeFields = new String[] {
            "content",
            "title",
            "", //default field
    };

    /**
     * Initialized after the base constructor has checked language support; every tokenizer request
     * for a decompose field goes through this one shared set.
     */
    protected final Decompose1cTokenizers_Abstract decompose1cTokenizers = createDecompose1cTokenizersStd();

    @IsFactory
    protected Decompose1cTokenizers_Abstract createDecompose1cTokenizersStd() {
        return new Decompose1cTokenizers_Std();
    }

    @IsFactory
    protected Tokenizer createIndexingTokenizerForDecompose() {
        return decompose1cTokenizers.createIndexingTokenizer();
    }

    @IsFactory
    protected Tokenizer createQueryTokenizerForDecompose() {
        return decompose1cTokenizers.createQueryTokenizer();
    }

    @Override
    protected ITokenizerFactory getIndexingTokenizerFactory()
    {
        return (String field) -> {
            // Names are compared exactly and the first match returns at once; a null field name
            // matches nothing, since equals(null) is false, and gets a StandardTokenizer.
            for (String f : decomposeFields)
                if (f.equals(field))
                    return createIndexingTokenizerForDecompose();
            return new StandardTokenizer();
        };
    }

    @Override
    protected ITokenizerFactory getQueryTokenizerFactory()
    {
        return (String field) -> {
            for (String f : decomposeFields)
                if (f.equals(field))
                    return createQueryTokenizerForDecompose();
            return new StandardTokenizer();
        };
    }
}
