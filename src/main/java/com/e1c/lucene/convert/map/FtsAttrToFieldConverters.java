/*
 * Maps each FtsType to the converter that turns an FtsAttr into an array of Lucene Field objects
 * for indexing. The public constructor uses loadStandardConverters, and subclasses may pass
 * another map through the protected constructor. getConverter looks the type up and throws
 * FtsNotFoundException on a miss, so callers never get null. The keys mirror those of
 * FieldToFtsAttrConverters, though here Byte and Int16 share the number converter.
 */
package com.e1c.lucene.convert.map;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.fts.api.exception.FtsNotFoundException;
import com.e1c.fts.api.model.FtsAttr;
import com.e1c.fts.api.model.FtsType;
import com.e1c.lucene.convert.api.IFtsAttrToFieldConverters;
import com.e1c.lucene.convert.field.ConvertFtsBase64ToField;
import com.e1c.lucene.convert.field.ConvertFtsBigDecimalToField;
import com.e1c.lucene.convert.field.ConvertFtsBigIntegerToField;
import com.e1c.lucene.convert.field.ConvertFtsBinaryToField;
import com.e1c.lucene.convert.field.ConvertFtsBooleanToField;
import com.e1c.lucene.convert.field.ConvertFtsDateTimeToField;
import com.e1c.lucene.convert.field.ConvertFtsNumberToField;
import com.e1c.lucene.convert.field.ConvertFtsTextToField;
import com.e1c.lucene.convert.field.ConvertFtsUriToField;
import com.e1c.lucene.convert.field.ConvertFtsUuidToField;
import com.e1c.meta.Immutable;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.lucene.document.Field;

/**
 * Набор конвертеров атрибутов FTS в поля Lucene.
 * Immutable класс, поэтому все методы thread-safe.
 */
@Immutable
public class FtsAttrToFieldConverters implements IFtsAttrToFieldConverters
{
    /**
     * Конвертеры, сопоставленные типам FTS.
     */
    protected final Map<Object, IDirectConvert<FtsAttr, Field[]>> converters;

    public FtsAttrToFieldConverters()
    {
        this(FtsAttrToFieldConverters.loadStandardConverters());
    }

    /**
     * Rejects a null map and stores the reference as given.
     */
    protected FtsAttrToFieldConverters(Map<Object, IDirectConvert<FtsAttr, Field[]>> converters)
    {
        super();
        this.converters = Objects.requireNonNull(converters);
    }

    @Override
    public IDirectConvert<FtsAttr, Field[]> getConverter(FtsType type) throws FtsNotFoundException
    {
        // Looks the type up in the map; for the standard IdentityHashMap this succeeds only when
        // the caller passes the same object that was used as the key.
        IDirectConvert<FtsAttr, Field[]> conv = this.converters.get(type);
        if (conv == null)
        {
            // A missing converter is reported as an exception rather than a null result, so a type
            // added to FtsType without a map entry fails here at lookup.
            throw new FtsNotFoundException("Converter not found for type: " + type);
        }
        return conv;
    }

    /**
     * Загрузить стандартный набор конвертеров атрибутов FTS в поля Lucene.
     */
    public static Map<Object, IDirectConvert<FtsAttr, Field[]>> loadStandardConverters()
    {
        // IdentityHashMap compares keys by reference: a key that is equal to an FtsType constant
        // but is a distinct object would not be found.
        Map<Object, IDirectConvert<FtsAttr, Field[]>> map = new IdentityHashMap<>();

        // Shared converter instances, each reused for several types below.
        IDirectConvert<FtsAttr, Field[]> textConv = ConvertFtsTextToField.Instance;
        IDirectConvert<FtsAttr, Field[]> numConv = ConvertFtsNumberToField.Instance;
        IDirectConvert<FtsAttr, Field[]> bigDecConv = ConvertFtsBigDecimalToField.Instance;

        map.put(FtsType.Unknown     , textConv);
        // All fixed-width numeric types, including Byte and Int16, are written by the single
        // number converter.
        map.put(FtsType.Byte   , numConv);
        map.put(FtsType.Int16  , numConv);
        map.put(FtsType.Int32  , numConv);
        map.put(FtsType.Int64  , numConv);
        map.put(FtsType.Float32  , numConv);
        map.put(FtsType.Float64  , numConv);
        map.put(FtsType.BigDecimal    , bigDecConv);
        map.put(FtsType.BigInteger  , ConvertFtsBigIntegerToField.Instance);
        map.put(FtsType.Uuid , ConvertFtsUuidToField.Instance);
        map.put(FtsType.Text      , textConv);
        map.put(FtsType.Binary      , ConvertFtsBinaryToField.Instance);
        map.put(FtsType.Base64      , ConvertFtsBase64ToField.Instance);
        map.put(FtsType.Boolean        , ConvertFtsBooleanToField.Instance);

        // Xml and HTML content are indexed through the text converter; TimeOfDay and Duration are
        // written as numbers, matching how the reading side parses them back.
        map.put(FtsType.Xml     , textConv);
        map.put(FtsType.HtmlPage   , textConv);
        map.put(FtsType.HtmlPart   , textConv);
        map.put(FtsType.DateTime    , ConvertFtsDateTimeToField.Instance);
        map.put(FtsType.Uri , ConvertFtsUriToField.Instance);
        map.put(FtsType.TimeOfDay   , numConv);
        map.put(FtsType.Duration, numConv);

        return map;
    }
}
