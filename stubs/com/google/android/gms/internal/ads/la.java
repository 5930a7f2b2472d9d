// Stand-in for Play services' bundled protobuf (nano): writes a message's wire format into a byte
// array, and gives the size each field takes.
package com.google.android.gms.internal.ads;

import java.io.IOException;

public final class la {

    private final byte[] buffer;
    private int position;

    public la(byte[] buffer) {
        this.buffer = buffer;
    }

    /** writeInt32: the field's tag (varint wire type), then the value. */
    public void w(int fieldNumber, int value) throws IOException {
        writeVarint(fieldNumber << 3);
        writeVarint(value);
    }

    /** computeInt32Size */
    public static int x(int fieldNumber, int value) {
        return varintSize(fieldNumber << 3) + j(value);
    }

    /** computeInt32SizeNoTag: a negative value takes ten bytes. */
    public static int j(int value) {
        return value >= 0 ? varintSize(value) : 10;
    }

    void writeRaw(byte[] bytes) throws IOException {
        if (position + bytes.length > buffer.length) {
            throw new IOException("Out of space");
        }
        System.arraycopy(bytes, 0, buffer, position, bytes.length);
        position += bytes.length;
    }

    private void writeVarint(long value) throws IOException {
        while (true) {
            if (position == buffer.length) {
                throw new IOException("Out of space");
            }
            if ((value & ~0x7fL) == 0) {
                buffer[position++] = (byte) value;
                return;
            }
            buffer[position++] = (byte) ((value & 0x7f) | 0x80);
            value >>>= 7;
        }
    }

    private static int varintSize(int value) {
        int size = 1;
        while ((value & ~0x7f) != 0) {
            value >>>= 7;
            size++;
        }
        return size;
    }
}
