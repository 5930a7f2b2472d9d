/*
 * Boolean flag whose parse turns the raw text into a Boolean. Text matching TRUE_PATTERN gives
 * true and text matching FALSE_PATTERN gives false. Any other text is logged under the
 * PhenotypeFlag tag with the flag name and gives null.
 */
package com.synevik.library;

import android.util.Log;

import javax.annotation.Nullable;

final class PhenotypeBooleanFlag extends FlagBase {

    @Override
    @Nullable
    final Object parse(Object valueWithNoPrefix) {
        Boolean value;
        // TRUE_PATTERN is tried first, so text matching both patterns yields true.
        if (BooleanPatterns.TRUE_PATTERN.matcher((CharSequence)valueWithNoPrefix).matches()) {
            value = true;
        } else if (BooleanPatterns.FALSE_PATTERN.matcher((CharSequence)valueWithNoPrefix).matches()) {
            value = false;
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("Invalid boolean value for ");
            sb.append(super.name);
            sb.append(": ");
            sb.append((String) valueWithNoPrefix);
            Log.e("PhenotypeFlag", sb.toString());
            value = null;
        }
        return value;
    }

    PhenotypeBooleanFlag(FlagRegistry flagRegistry, String str, Boolean defValue, boolean bool) {
        super(flagRegistry, str, defValue, true, null);
    }
}
