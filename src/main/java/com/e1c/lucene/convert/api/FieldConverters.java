/*
 * Holds the three converters for one attribute type: original value to Lucene form, Lucene form
 * back to the original, and text to the original. Each argument is checked with requireNonNull, so
 * a null converter fails at construction with a NullPointerException.
 */
package com.e1c.lucene.convert.api;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Dto;
import com.e1c.meta.Immutable;

import java.util.Objects;

@Dto
@Immutable
public class FieldConverters {

    public final IDirectConvert<?, ?> originalToLucene;

    public final IDirectConvert<?, ?> luceneToOriginal;

    /**
     * Unlike the other two, this converter's input type is fixed to String.
     */
    public final IDirectConvert<String, ?> textToOriginal;

    public FieldConverters(IDirectConvert<?, ?> originalToLucene,
                           IDirectConvert<?, ?> luceneToOriginal, IDirectConvert<String, ?> textToOriginal) {
        this.originalToLucene = Objects.requireNonNull(originalToLucene);
        this.luceneToOriginal = Objects.requireNonNull(luceneToOriginal);
        this.textToOriginal = Objects.requireNonNull(textToOriginal);
    }

}
