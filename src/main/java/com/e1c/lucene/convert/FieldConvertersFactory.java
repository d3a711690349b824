/*
 * Builds a FieldConverters for each field type, holding three converters. One turns the original
 * value into the stored form, one turns the stored form back into the original, and one turns
 * query text into the original. Every method returns a new FieldConverters; converters taken from
 * Instance are shared across calls, while ConvertSameTypes is created anew and is used where the
 * stored and returned types match. The constructor takes originalToLucene first, then
 * luceneToOriginal, then textToOriginal, which differs from the order the locals are declared in.
 */
package com.e1c.lucene.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.core.convert.ConvertBytesToUuid;
import com.e1c.core.convert.ConvertIntegerToBoolean;
import com.e1c.core.convert.ConvertLongToDate;
import com.e1c.core.convert.ConvertObjectToBigDecimal;
import com.e1c.core.convert.ConvertObjectToBigInteger;
import com.e1c.core.convert.ConvertObjectToBytes;
import com.e1c.core.convert.ConvertObjectToDate;
import com.e1c.core.convert.ConvertObjectToDateTime;
import com.e1c.core.convert.ConvertObjectToDouble;
import com.e1c.core.convert.ConvertObjectToFloat;
import com.e1c.core.convert.ConvertObjectToInteger;
import com.e1c.core.convert.ConvertObjectToLong;
import com.e1c.core.convert.ConvertObjectToShort;
import com.e1c.core.convert.ConvertObjectToText;
import com.e1c.core.convert.ConvertSameTypes;
import com.e1c.core.convert.ConvertShortToInteger;
import com.e1c.core.convert.ConvertStringToBigDecimal;
import com.e1c.core.convert.ConvertStringToBigIntegerLoyal;
import com.e1c.core.convert.ConvertStringToBoolean;
import com.e1c.core.convert.ConvertStringToBytes;
import com.e1c.core.convert.ConvertStringToDateTime_Iso8601;
import com.e1c.core.convert.ConvertStringToDate_Iso8601;
import com.e1c.core.convert.ConvertStringToDouble;
import com.e1c.core.convert.ConvertStringToFloat;
import com.e1c.core.convert.ConvertStringToIntegerLoyal;
import com.e1c.core.convert.ConvertStringToLongLoyal;
import com.e1c.core.convert.ConvertStringToShortLoyal;
import com.e1c.core.convert.ConvertStringToTimeOfDay;
import com.e1c.core.convert.ConvertStringToUuid;
import com.e1c.core.convert.ConvertUuidToBytes;
import com.e1c.lucene.convert.add.ConvertStringToDuration;
import com.e1c.lucene.convert.api.FieldConverters;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.UUID;

/**
 * Собиарем конвертеры в триплеты для типов полей
 * не трогаем данные, когда совпадают
 */
public class FieldConvertersFactory
{
    public static FieldConverters fromByte()
    {
        // Bytes are stored as byte[] and returned with the same type; text goes through
        // ConvertStringToBytes.
        IDirectConvert<byte[], byte[]> luceneToOriginal = new ConvertSameTypes<>(byte[].class);
        IDirectConvert<Object, byte[]> originalToLucene = ConvertObjectToBytes.Instance;
        IDirectConvert<String, byte[]> textToOriginal = ConvertStringToBytes.Instance;

        return new FieldConverters(originalToLucene, luceneToOriginal, textToOriginal);
    }

    public static FieldConverters fromInt16()
    {
        // Stored as Short but read back through ConvertShortToInteger, so a 16-bit field returns
        // an Integer.
        IDirectConvert<Short, Integer> luceneToOriginal = ConvertShortToInteger.Instance;
        IDirectConvert<Object, Short> originalToLucene = ConvertObjectToShort.Instance;
        IDirectConvert<String, Short> textToOriginal = ConvertStringToShortLoyal.Instance;

        return new FieldConverters(originalToLucene, luceneToOriginal, textToOriginal);
    }

    public static FieldConverters fromInt32()
    {
        // Integer in both directions; text is parsed by the Loyal variant, as for the 16- and
        // 64-bit fields.
        IDirectConvert<Integer, Integer> luceneToOriginal = new ConvertSameTypes<>(Integer.class);
        IDirectConvert<Object, Integer> originalToLucene = ConvertObjectToInteger.Instance;
        IDirectConvert<String, Integer> textToOriginal = ConvertStringToIntegerLoyal.Instance;

        return new FieldConverters(originalToLucene, luceneToOriginal, textToOriginal);
    }

    public static FieldConverters fromInt64()
    {
        IDirectConvert<Long, Long> luceneToOriginal = new ConvertSameTypes<>(Long.class);
        IDirectConvert<Object, Long> originalToLucene = ConvertObjectToLong.Instance;
        IDirectConvert<String, Long> textToOriginal = ConvertStringToLongLoyal.Instance;

        return new FieldConverters(originalToLucene, luceneToOriginal, textToOriginal);
    }

    public static FieldConverters fromFloat32()
    {
        IDirectConvert<Float, Float> luceneToOriginal = new ConvertSameTypes<>(Float.class);
        IDirectConvert<Object, Float> originalToLucene = ConvertObjectToFloat.Instance;
        // Float and Double fields use plain text parsers, not Loyal ones.
        IDirectConvert<String, Float> textToOriginal = ConvertStringToFloat.Instance;

        return new FieldConverters(originalToLucene, luceneToOriginal, textToOriginal);
    }

    public static FieldConverters fromFloat64()
    {
        IDirectConvert<Double, Double> luceneToOriginal = new ConvertSameTypes<>(Double.class);
        IDirectConvert<Object, Double> originalToLucene = ConvertObjectToDouble.Instance;
        IDirectConvert<String, Double> textToOriginal = ConvertStringToDouble.Instance;

        return new FieldConverters(originalToLucene, luceneToOriginal, textToOriginal);
    }

    public static FieldConverters fromBigDecimal()
    {
        // BigDecimal and BigInteger keep their own type in storage and on the way back.
        IDirectConvert<BigDecimal, BigDecimal> luceneToOriginal = new ConvertSameTypes<>(BigDecimal.class);
        IDirectConvert<Object, BigDecimal> originalToLucene = ConvertObjectToBigDecimal.Instance;
        IDirectConvert<String, BigDecimal> textToOriginal = ConvertStringToBigDecimal.Instance;

        return new FieldConverters(originalToLucene, luceneToOriginal, textToOriginal);
    }

    public static FieldConverters fromBigInt()
    {
        IDirectConvert<BigInteger, BigInteger> luceneToOriginal = new ConvertSameTypes<>(BigInteger.class);
        IDirectConvert<Object, BigInteger> originalToLucene = ConvertObjectToBigInteger.Instance;
        IDirectConvert<String, BigInteger> textToOriginal = ConvertStringToBigIntegerLoyal.Instance;

        return new FieldConverters(originalToLucene, luceneToOriginal, textToOriginal);
    }

    public static FieldConverters fromDate()
    {
        // Dates are stored as Long and returned as Date; text goes through
        // ConvertStringToDate_Iso8601.
        IDirectConvert<Long, Date> luceneToOriginal = ConvertLongToDate.Instance;
        IDirectConvert<Object, Date> originalToLucene = ConvertObjectToDate.Instance;
        IDirectConvert<String, Date> textToOriginal = ConvertStringToDate_Iso8601.Instance;

        return new FieldConverters(originalToLucene, luceneToOriginal, textToOriginal);
    }

    public static FieldConverters fromDateTime()
    {
        // ConvertObjectToDateTime.Instance serves as both the stored-to-original and the
        // original-to-stored converter.
        IDirectConvert<?, ?> luceneToOriginal = ConvertObjectToDateTime.Instance;
        IDirectConvert<?, ?> originalToLucene = ConvertObjectToDateTime.Instance;
        IDirectConvert<String, ?> textToOriginal = ConvertStringToDateTime_Iso8601.Instance;

        return new FieldConverters(originalToLucene, luceneToOriginal, textToOriginal);
    }

    public static FieldConverters fromTimeOfDay()
    {
        // Storage matches fromInt32, with Integer passed through and ConvertObjectToInteger on the
        // way in; only the text converter differs.
        IDirectConvert<?, ?> luceneToOriginal = new ConvertSameTypes<>(Integer.class);
        IDirectConvert<?, ?> originalToLucene = ConvertObjectToInteger.Instance;
        IDirectConvert<String, ?> textToOriginal = ConvertStringToTimeOfDay.Instance;

        return new FieldConverters(originalToLucene, luceneToOriginal, textToOriginal);
    }

    public static FieldConverters fromDuration()
    {
        // Storage matches fromInt64; only ConvertStringToDuration for text differs.
        IDirectConvert<Long, Long> luceneToOriginal = new ConvertSameTypes<>(Long.class);
        IDirectConvert<Object, Long> originalToLucene = ConvertObjectToLong.Instance;
        IDirectConvert<String, Long> textToOriginal = ConvertStringToDuration.Instance;

        return new FieldConverters(originalToLucene, luceneToOriginal, textToOriginal);
    }

    public static FieldConverters fromUuid()
    {
        // Unlike the other types, originalToLucene takes a UUID rather than an Object, and the
        // stored form is byte[].
        IDirectConvert<byte[], UUID> luceneToOriginal = ConvertBytesToUuid.Instance;
        IDirectConvert<UUID, byte[]> originalToLucene = ConvertUuidToBytes.Instance;
        IDirectConvert<String, UUID> textToOriginal = ConvertStringToUuid.Instance;

        return new FieldConverters(originalToLucene, luceneToOriginal, textToOriginal);
    }

    public static FieldConverters fromText()
    {
        IDirectConvert<String, String> luceneToOriginal = new ConvertSameTypes<>(String.class);
        IDirectConvert<Object, String> originalToLucene = ConvertObjectToText.Instance;
        // Text already has the stored type, so one pass-through instance serves as both
        // luceneToOriginal and textToOriginal.
        IDirectConvert<String, String> textToOriginal = luceneToOriginal;

        return new FieldConverters(originalToLucene, luceneToOriginal, textToOriginal);
    }

    public static FieldConverters fromBoolean()
    {
        // Booleans are stored as Integer through ConvertObjectToInteger and read back through
        // ConvertIntegerToBoolean.
        IDirectConvert<?, ?> luceneToOriginal = ConvertIntegerToBoolean.Instance;
        IDirectConvert<?, ?> originalToLucene = ConvertObjectToInteger.Instance;
        IDirectConvert<String, ?> textToOriginal = ConvertStringToBoolean.Instance;

        return new FieldConverters(originalToLucene, luceneToOriginal, textToOriginal);
    }
}
