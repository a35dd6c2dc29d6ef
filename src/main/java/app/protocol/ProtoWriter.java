/*
 * Writes protobuf wire-format primitives to an okio sink. ProtoEncoding computes varint sizes,
 * tags and zigzag transforms.
 */
package app.protocol;

import com.squareup.wire.FieldEncoding;

import java.io.IOException;

import okio.BufferedSink;
import okio.ByteString;

import org.jetbrains.annotations.NotNull;

public final class ProtoWriter {

    public static final ProtoEncoding sizes = new ProtoEncoding();

    public final BufferedSink sink;

    public static final class ProtoEncoding {
        public ProtoEncoding() {
        }

        public final int varint32Size(int value) {
            // Each mask keeps the bits above the next 7-bit group, so a zero result means the
            // value fits. For example, 300 has bits above bit 6 but none above bit 13, so it needs
            // 2 bytes.
            if ((value & (-128)) == 0) {
                return 1;
            }
            if ((value & (-16384)) == 0) {
                return 2;
            }
            if (((-2097152) & value) == 0) {
                return 3;
            }
            return (value & (-268435456)) == 0 ? 4 : 5;
        }

        public final int varint64Size(long value) {
            if (((-128) & value) == 0) {
                return 1;
            }
            if (((-16384) & value) == 0) {
                return 2;
            }
            if (((-2097152) & value) == 0) {
                return 3;
            }
            if (((-268435456) & value) == 0) {
                return 4;
            }
            if (((-34359738368L) & value) == 0) {
                return 5;
            }
            if ((value & (-4398046511104L)) == 0) {
                return 6;
            }
            if ((value & (-562949953421312L)) == 0) {
                return 7;
            }
            if ((value & (-72057594037927936L)) == 0) {
                return 8;
            }
            // 9 bytes cover 63 bits. A value with the sign bit set needs the tenth byte.
            return (value & Long.MIN_VALUE) == 0L ? 9 : 10;
        }

        public final int int32Size(int value) {
            // Negative int32 values are sign-extended to 64 bits on the wire, so they always take
            // 10 bytes, matching writeVarint32.
            return value >= 0 ? varint32Size(value) : 10;
        }

        public final int tagSize(int fieldNumber) {
            // The tag size depends only on the field number, because the encoding occupies the low
            // 3 bits. For example, field 16 gives 128, which takes 2 bytes.
            return varint32Size(encodeTag(fieldNumber, FieldEncoding.VARINT));
        }

        private final int encodeTag(int fieldNumber, FieldEncoding fieldEncoding) {
            // Puts the field number above the 3-bit wire-type value.
            return fieldEncoding.getValue$wire_runtime() | (fieldNumber << 3);
        }

        public final int zigzagDecode32(int value) {
            return (-(value & 1)) ^ (value >>> 1);
        }

        public final long zigzagDecode64(long value) {
            return (-(value & 1)) ^ (value >>> 1);
        }

        public final int zigzagEncode32(int value) {
            // Maps signed values to small unsigned ones: 0→0, -1→1, 1→2, -2→3.
            return (value >> 31) ^ (value << 1);
        }

        public final long zigzagEncode64(long value) {
            return (value >> 63) ^ (value << 1);
        }
    }

    public ProtoWriter(@NotNull BufferedSink sink) {
        this.sink = sink;
    }

    public final void writeBytes(@NotNull ByteString value) throws IOException {
        this.sink.write(value);
    }

    public final void writeFixed32(int value) throws IOException {
        this.sink.writeIntLe(value);
    }

    public final void writeFixed64(long value) throws IOException {
        this.sink.writeLongLe(value);
    }

    public final void writeVarint32(int value) throws IOException {
        if (value >= 0) {
            writeRawVarint32(value);
        } else {
            // The int widens to a sign-extended long, which produces the 10-byte form.
            writeRawVarint64(value);
        }
    }

    public final void writeString(@NotNull String value) throws IOException {
        // Writes raw UTF-8 with no length prefix, so the caller must write the length first.
        this.sink.writeUtf8(value);
    }

    public final void writeTag(int fieldNumber, @NotNull FieldEncoding fieldEncoding) throws IOException {
        writeRawVarint32(sizes.encodeTag(fieldNumber, fieldEncoding));
    }

    public final void writeRawVarint32(int value) throws IOException {
        while (((-128) & value) != 0) {
            // Emits the low 7 bits with the continuation bit set. For example, 300 becomes 172,
            // and the loop then emits 2 as the final byte.
            this.sink.writeByte((value & 127) | 128);
            value >>>= 7;
        }
        this.sink.writeByte(value);
    }

    public final void writeRawVarint64(long value) throws IOException {
        while (((-128) & value) != 0) {
            this.sink.writeByte(((int) value & 127) | 128);
            // The unsigned shift moves zeros into the top bits, so the loop ends even for negative
            // values.
            value >>>= 7;
        }
        this.sink.writeByte((int) value);
    }
}
