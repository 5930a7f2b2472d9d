// Stand-in for Play services ads: an ad response handed to a listener, with the response and the
// seven parts that may come with it (each may be null).
package com.google.android.gms.internal.ads;

public final class zzajh {

    public final Object response;
    public final Object[] parts;

    public zzajh(Object response, Object part1, Object part2, Object part3, Object part4,
                 Object part5, Object part6, Object part7) {
        this.response = response;
        this.parts = new Object[]{part1, part2, part3, part4, part5, part6, part7};
    }
}
