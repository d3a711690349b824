/*
 * Decodes a UUID from the live slice of a Lucene BytesRef, without copying it into a new array.
 * Any failure is rethrown as a ConvertException that carries the origin and target types,
 * including a null value that fails on value.bytes.
 */
package com.e1c.lucene.convert.field;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.core.id.UuidTools;

import java.nio.ByteBuffer;
import java.util.UUID;

import org.apache.lucene.util.BytesRef;

public final class ConvertBytesRefToUuid implements IDirectConvert<BytesRef, UUID> {

    @Override
    public Class<?> getTargetType() {
	return UUID.class;
    }

    @Override
    public Class<?> getOriginType() {
	return BytesRef.class;
    }

    @Override
    public UUID convert(BytesRef value) {
	try {
	    // Wrapping with offset and length sets the buffer's position to offset and its limit to
	    // offset + length. As a result, bytes of a shared array outside the slice fall outside the
	    // view.
	    return UuidTools.fromBytes(ByteBuffer.wrap(value.bytes, value.offset, value.length));
	} catch (Exception ex) {
	    throw new ConvertException(value, getOriginType(), getTargetType(), ex);
	}
    }

}
