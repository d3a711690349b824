/*
 * Maps each FtsType to the converter that reads a Lucene IndexableField back into an FtsAttr. The
 * public constructor fills the map from loadStandardConverters, while subclasses can supply their
 * own map through the protected constructor. getConverter is a plain lookup in that map and adds
 * no fallback of its own. Several types share one converter instance, so the map holds fewer
 * distinct converters than keys.
 */
package com.e1c.lucene.convert.map;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.fts.api.model.FtsAttr;
import com.e1c.fts.api.model.FtsType;
import com.e1c.lucene.convert.api.IFieldToFtsAttrConverters;
import com.e1c.lucene.convert.field.ConvertFieldToBase64;
import com.e1c.lucene.convert.field.ConvertFieldToBigDecimal;
import com.e1c.lucene.convert.field.ConvertFieldToBigInteger;
import com.e1c.lucene.convert.field.ConvertFieldToBinary;
import com.e1c.lucene.convert.field.ConvertFieldToBoolean;
import com.e1c.lucene.convert.field.ConvertFieldToByte;
import com.e1c.lucene.convert.field.ConvertFieldToDateTime;
import com.e1c.lucene.convert.field.ConvertFieldToInt16;
import com.e1c.lucene.convert.field.ConvertFieldToNumber;
import com.e1c.lucene.convert.field.ConvertFieldToText;
import com.e1c.lucene.convert.field.ConvertFieldToUri;
import com.e1c.lucene.convert.field.ConvertFieldToUuid;
import com.e1c.meta.Immutable;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.lucene.index.IndexableField;

/**
 * Набор конвертеров полей Lucene в атрибуты FTS.
 * Immutable класс, поэтому все методы thread-safe.
 */
@Immutable
public class FieldToFtsAttrConverters implements IFieldToFtsAttrConverters
{
    /**
     * Конвертеры, сопоставленные типам FTS.
     */
    protected final Map<Object, IDirectConvert<IndexableField, FtsAttr>> converters;

    /**
     * Keeps the given map by reference after rejecting null, so the instance sees whatever entries
     * the map holds at lookup time.
     */
    protected FieldToFtsAttrConverters(Map<Object, IDirectConvert<IndexableField, FtsAttr>> converters)
    {
        this.converters = Objects.requireNonNull(converters);
    }

    public FieldToFtsAttrConverters()
    {
        this(FieldToFtsAttrConverters.loadStandardConverters());
    }

    @Override
    public IDirectConvert<IndexableField, FtsAttr> getConverter(FtsType type)
    {
        // Returns null for a type with no entry; the opposite direction in
        // FtsAttrToFieldConverters throws FtsNotFoundException instead.
        return converters.get(type);
    }

    /**
     * Загрузить стандартный набор конвертеров полей Lucene в атрибуты FTS.
     */
    public static Map<Object, IDirectConvert<IndexableField, FtsAttr>> loadStandardConverters()
    {
        // A HashMap matches keys by equals and hashCode, unlike the IdentityHashMap used for the
        // reverse direction.
        Map<Object, IDirectConvert<IndexableField, FtsAttr>> map = new HashMap<>();

        // These converters are fetched once and reused for several types below.
        IDirectConvert<IndexableField, FtsAttr> bigDecConv = ConvertFieldToBigDecimal.Instance;
        IDirectConvert<IndexableField, FtsAttr> textConv = ConvertFieldToText.Instance;
        IDirectConvert<IndexableField, FtsAttr> numConv = ConvertFieldToNumber.Instance;

        // Unknown is read as text, the same as Text, Xml and the HTML types.
        map.put(FtsType.Unknown     , textConv);
        // Byte and Int16 get dedicated readers here, while Int32, Int64, Float32 and Float64 share
        // the generic number converter; on the write side all six use the number converter.
        map.put(FtsType.Byte   , ConvertFieldToByte.Instance);
        map.put(FtsType.Int16  , ConvertFieldToInt16.Instance);
        map.put(FtsType.Int32  , numConv);
        map.put(FtsType.Int64  , numConv);
        map.put(FtsType.Float32  , numConv);
        map.put(FtsType.Float64  , numConv);
        map.put(FtsType.BigDecimal    , bigDecConv);
        map.put(FtsType.BigInteger  , ConvertFieldToBigInteger.Instance);
        map.put(FtsType.Uuid , ConvertFieldToUuid.Instance);
        map.put(FtsType.Text      , textConv);
        map.put(FtsType.Binary      , ConvertFieldToBinary.Instance);
        map.put(FtsType.Base64      , ConvertFieldToBase64.Instance);
        map.put(FtsType.Boolean        , ConvertFieldToBoolean.Instance);

        // Markup types are treated as plain text, and TimeOfDay and Duration are read as numbers.
        map.put(FtsType.Xml     , textConv);
        map.put(FtsType.HtmlPage   , textConv);
        map.put(FtsType.HtmlPart   , textConv);
        map.put(FtsType.DateTime    , ConvertFieldToDateTime.Instance);
        map.put(FtsType.Uri , ConvertFieldToUri.Instance);
        map.put(FtsType.TimeOfDay   , numConv);
        map.put(FtsType.Duration, numConv);

        return map;
    }
}
