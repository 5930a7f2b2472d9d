// Stand-in for Play services' bundled protobuf (nano): reads a message's wire format from a byte
// array: tags, varints, limits for length-delimited fields, and skipping of unknown fields.
package com.google.android.gms.internal.ads;

public final class ka {

    private final byte[] buffer;
    private int position;
    private int limit;

    public ka(byte[] buffer) {
        this.buffer = buffer;
        this.limit = buffer.length;
    }

    /** readTag: 0 at the end of the input or the current limit. */
    public int f() throws zzbbu {
        if (position == limit) {
            return 0;
        }
        int tag = k();
        if (tag == 0) {
            throw new zzbbu("Protocol message contained an invalid tag (zero).");
        }
        return tag;
    }

    /** getPosition */
    public int a() {
        return position;
    }

    /** rewindToPosition */
    public void u(int newPosition) {
        if (newPosition < 0 || newPosition > limit) {
            throw new IllegalArgumentException("Position " + newPosition + " is out of range");
        }
        position = newPosition;
    }

    /** readInt32: a varint, of which only the low 32 bits are kept. */
    public int k() throws zzbbu {
        long result = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            byte b = readByte();
            result |= (long) (b & 0x7f) << shift;
            if ((b & 0x80) == 0) {
                return (int) result;
            }
        }
        throw new zzbbu("Protocol message contained a malformed varint.");
    }

    /** pushLimit: the next byteLimit bytes are read as one field; returns the limit before. */
    public int r(int byteLimit) throws zzbbu {
        if (byteLimit < 0) {
            throw new zzbbu("Protocol message contained a negative length.");
        }
        int newLimit = position + byteLimit;
        int oldLimit = limit;
        if (newLimit > oldLimit) {
            throw new zzbbu("Protocol message ended in the middle of a field.");
        }
        limit = newLimit;
        return oldLimit;
    }

    /** getBytesUntilLimit */
    public int o() {
        return limit - position;
    }

    /** popLimit */
    public void s(int oldLimit) {
        limit = oldLimit;
    }

    /** skipField: false for an end-group tag. */
    boolean skipField(int tag) throws zzbbu {
        switch (tag & 7) {
            case 0:
                k();
                return true;
            case 1:
                skip(8);
                return true;
            case 2:
                skip(k());
                return true;
            case 3:
                int next;
                do {
                    next = f();
                } while (next != 0 && skipField(next));
                return true;
            case 4:
                return false;
            case 5:
                skip(4);
                return true;
            default:
                throw new zzbbu("Protocol message tag had invalid wire type.");
        }
    }

    byte[] bytes(int from, int to) {
        byte[] copy = new byte[to - from];
        System.arraycopy(buffer, from, copy, 0, copy.length);
        return copy;
    }

    private byte readByte() throws zzbbu {
        if (position == limit) {
            throw new zzbbu("Protocol message ended in the middle of a field.");
        }
        return buffer[position++];
    }

    private void skip(int size) throws zzbbu {
        if (size < 0 || position + size > limit) {
            throw new zzbbu("Protocol message ended in the middle of a field.");
        }
        position += size;
    }
}
