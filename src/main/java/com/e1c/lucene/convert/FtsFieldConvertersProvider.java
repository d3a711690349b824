/*
 * Maps each FtsType to the FieldConverters bundle that FieldConvertersFactory builds for it, and
 * answers lookups by type from that map. The map is filled once, in the constructor, through the
 * overridable loadConverters, and is only read afterwards. Unknown, Text and Uri all get the text
 * converters. Any type without an entry, and a null type, makes getConverters throw
 * FtsNotFoundException.
 */
package com.e1c.lucene.convert;

import com.e1c.fts.api.exception.FtsNotFoundException;
import com.e1c.fts.api.model.FtsType;
import com.e1c.lucene.convert.api.FieldConverters;
import com.e1c.lucene.convert.api.IFtsFieldConvertersProvider;
import com.e1c.meta.Immutable;

import java.util.EnumMap;
import java.util.Map;

@Immutable
public class FtsFieldConvertersProvider implements IFtsFieldConvertersProvider {

    /**
     * Assigned only in the constructor from loadConverters, so a subclass changes the table by
     * overriding that method, not by writing this field.
     */
    protected final Map<FtsType, FieldConverters> converters;

    public FtsFieldConvertersProvider() {
        // loadConverters runs while the object is still being constructed, so an override runs
        // before the subclass's own field initializers and must not depend on them.
        this.converters = loadConverters();
    }

    protected Map<FtsType, FieldConverters> loadConverters() {
        // EnumMap iterates in enum order and returns null from get for a null key, which
        // getConverters turns into its not-found error.
        Map<FtsType, FieldConverters> result = new EnumMap<>(FtsType.class);

        // Unknown falls back to text conversion, so a value of unknown type is handled as a
        // string.
        result.put(FtsType.Unknown, FieldConvertersFactory.fromText());
        // Byte and Int16 attributes are indexed as int points, so their queries take the Int32
        // converters.
        result.put(FtsType.Byte, FieldConvertersFactory.fromInt32());
        result.put(FtsType.Int16, FieldConvertersFactory.fromInt32());
        result.put(FtsType.Int32, FieldConvertersFactory.fromInt32());
        result.put(FtsType.Int64, FieldConvertersFactory.fromInt64());

        result.put(FtsType.Float32, FieldConvertersFactory.fromFloat32());
        result.put(FtsType.Float64, FieldConvertersFactory.fromFloat64());
        result.put(FtsType.BigInteger, FieldConvertersFactory.fromBigInt());
        result.put(FtsType.BigDecimal, FieldConvertersFactory.fromBigDecimal());

        result.put(FtsType.Uuid, FieldConvertersFactory.fromUuid());
        result.put(FtsType.Text, FieldConvertersFactory.fromText());
        result.put(FtsType.Boolean, FieldConvertersFactory.fromBoolean());
        result.put(FtsType.DateTime, FieldConvertersFactory.fromDateTime());

        result.put(FtsType.TimeOfDay, FieldConvertersFactory.fromTimeOfDay());
        result.put(FtsType.Duration, FieldConvertersFactory.fromDuration());
        result.put(FtsType.Uri, FieldConvertersFactory.fromText());

        return result;
    }

    @Override
    public FieldConverters getConverters(FtsType type) throws FtsNotFoundException {
        // A missing key and a null type both yield null here and take the same exception path.
        FieldConverters c = converters.get(type);
        if (c == null) {
            throw new FtsNotFoundException("The FieldConverters is not found for type " + type);
        }
        return c;
    }
}
