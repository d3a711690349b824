/*
 * Turns an FtsAttr carrying Base64Text into Lucene fields by decoding it to bytes and indexing
 * them under the attribute's full name. A value of any other type is handed to
 * ConvertFtsBinaryToField instead.
 */
package com.e1c.lucene.convert.field;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.core.convert.ConvertBase64ToBytesSegment;
import com.e1c.core.text.Base64Text;
import com.e1c.fts.api.model.FtsAttr;
import com.e1c.fts.api.model.FtsAttrId;
import com.e1c.lucene.document.BinaryField;

import org.apache.lucene.document.Field;
import org.apache.lucene.document.StoredField;

public final class ConvertFtsBase64ToField extends FtsAttrToFieldConvertAbstract {

    public static final IDirectConvert<FtsAttr, Field[]> Instance = new ConvertFtsBase64ToField();

    private ConvertFtsBase64ToField() {
    }

    @Override
    public Field[] convert(FtsAttr attr) {
        // Values that are not Base64Text are not decoded here. They go through the binary
        // converter, and its result is returned unchanged.
        if (!(attr.value instanceof Base64Text)) {
            return ConvertFtsBinaryToField.Instance.convert(attr);
        }

        String id = FtsAttrId.makeFullName(attr);
        // getSegment is taken as the complete decoded content. The same array is then shared by
        // every field built below.
        byte[] bytes = ConvertBase64ToBytesSegment.Instance.convert((Base64Text) attr.value).getSegment();

        if (attr.stored) {
            // Индексируемое бинарное поле плюс хранимая копия значения
            return new Field[] { new BinaryField(id, bytes, Field.Store.NO), new StoredField(id, bytes) };
        } else {
            // For an unstored attribute, only the searchable binary field is produced, with no
            // stored copy, so the value cannot be read back from the index.
            return new Field[] { new BinaryField(id, bytes, Field.Store.NO) };
        }
    }

}
