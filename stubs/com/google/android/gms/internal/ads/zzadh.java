// Stand-in for Play services ads: the marker annotation the ads code puts on its classes.
package com.google.android.gms.internal.ads;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface zzadh {
}
