/*
 * Protocol buffer message with an optional enum-checked integer in field 1 and a repeated integer
 * in field 2. mergeFrom reads tags until tag 0 or an unhandled field, and accepts field 2 both one
 * value per tag and as a single length-delimited packed block. d writes field 1, then each field 2
 * value under its own tag. h computes the byte size that d will produce.
 */
package com.synevik.library;

import com.google.android.gms.internal.ads.ka;
import com.google.android.gms.internal.ads.la;
import com.google.android.gms.internal.ads.ma;
import com.google.android.gms.internal.ads.qa;
import com.google.android.gms.internal.ads.sa;

import java.io.IOException;

public final class PackedIntMessage extends ma<PackedIntMessage> {

    /**
     * Null means field 1 is absent, so d and h skip it.
     */
    private Integer optionalId = null;

    /**
     * Starts as the shared sa.a array, and each merge replaces it with a longer copy instead of
     * writing into it.
     */
    private int[] packedValues = sa.a;

    public PackedIntMessage() {
        this.b = null;
        this.a = -1;
    }

    private final PackedIntMessage mergeFrom(ka in) throws IOException {
        int savedPos, count;
        int[] newArray;
        // A tag is (field number << 3) | wire type, so 8 is field 1 varint, 16 is field 2 varint
        // and 18 is field 2 length-delimited.
        while (true) {
            int tag = in.f();
            if (tag == 0) {
                return this;
            }

            if (tag == 8) {
                savedPos = in.a();
                try {
                    // When EnumChecker rejects the number, the position is rewound so the whole
                    // field is passed on through i instead of being dropped half-read.
                    optionalId = EnumChecker.check(in.k());
                } catch (IllegalArgumentException e) {
                    in.u(savedPos);
                    i(in, tag);
                }
            } else if (tag == 16) {
                // New values are appended after the existing ones, so repeated merges accumulate.
                // For example, 2 old values and arrayLength 3 give a 5-element array with the new
                // values at indexes 2 to 4.
                int arrayLength = sa.a(in, (int) 16);
                int[] oldArray = packedValues;
                int j = oldArray == null ? 0 : oldArray.length;
                int newLength = arrayLength + j;
                newArray = new int[newLength];
                if (j != 0) {
                    System.arraycopy(oldArray, 0, newArray, 0, j);
                }
                // every value but the last is followed by the next tag
                for (; j < newLength - 1; j++) {
                    newArray[j] = in.k();
                    in.f();
                }
                newArray[j] = in.k();

                packedValues = newArray;

            } else if (tag == 18) {
                int arrayLength = in.r(in.k());
                savedPos = in.a();

                // count the packed values, then rewind and read them
                count = 0;
                // First pass counts the varints left inside the length-delimited block, so the
                // array can be sized exactly before the second pass reads them.
                while (in.o() > 0) {
                    in.k();
                    ++count;
                }
                in.u(savedPos);
                int[] oldArray2 = packedValues;
                int oldLength2 = oldArray2 == null ? 0 : oldArray2.length;
                newArray = new int[oldLength2 + count];
                if (oldLength2 != 0) {
                    System.arraycopy(oldArray2, 0, newArray, 0, oldLength2);
                }

                while (oldLength2 < newArray.length) {
                    newArray[oldLength2] = in.k();
                    oldLength2++;
                }

                packedValues = newArray;

                in.s(arrayLength);
            } else if (!super.i(in, tag)) {
                return this;
            }
        }
    }

    @Override
    public final qa a(ka in) throws IOException {
        return mergeFrom(in);
    }

    @Override
    public final void d(la out) throws IOException {
        // Values are written one per tag rather than packed, so round-tripping a packed field 2
        // changes its encoding but keeps its values.
        if (optionalId != null) {
            out.w(1, this.optionalId);
        }
        int arridx = 0;
        if (packedValues != null && packedValues.length > 0) {
            while(arridx < packedValues.length){
                out.w(2, packedValues[arridx]);
                arridx += 1;
            }
        }
        super.d(out);
    }

    @Override
    protected final int h() {
        int size = super.h();
        if (optionalId != null) {
            size += la.x(1, this.optionalId);
        }
        int arridx = 0;
        if (packedValues != null && packedValues.length > 0) {
            int dataSize = 0;
            while(arridx < packedValues.length){
                dataSize += la.j(packedValues[arridx]);
                arridx += 1;
            }
            // each value also takes a one-byte tag
            size = size + dataSize + (1 * packedValues.length);
        }
        return size;
    }
}
