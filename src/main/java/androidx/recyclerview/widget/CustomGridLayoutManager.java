package androidx.recyclerview.widget;

import android.content.Context;
import android.util.Log;

/**
 * Grid layout manager that turns off predictive item animations and survives index errors during
 * layout, as torvito.common.CustomLinearLayoutManager does for lists.
 */
public class CustomGridLayoutManager extends GridLayoutManager {
    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // An IndexOutOfBoundsException during layout is logged and swallowed, so that layout pass
        // is simply skipped.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("probe", "meet a IOOBE in RecyclerView");
        }
    }
}
