/*
 * setSwipeableChildren resolves child ids to views once. SwipeRefreshLayout asks canChildScrollUp
 * before it starts a pull, and a false answer lets the pull begin.
 */
package in.calbevio.widgets;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * A SwipeRefreshLayout whose pull works over any of several children, such as a list and its
 * empty view: the pull starts only when the shown child is scrolled to its top.
 */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {

    private View[] mSwipeableChildren;

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The children must already be inflated when this runs; an id that is not found leaves a null
     * entry, which canChildScrollUp skips.
     */
    public void setSwipeableChildren(int... ids) {
        mSwipeableChildren = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            mSwipeableChildren[i] = findViewById(ids[i]);
        }
    }

    @Override
    public boolean canChildScrollUp() {
        if (mSwipeableChildren == null) {
            return super.canChildScrollUp();
        }
        // The first shown child that cannot scroll up lets the pull start. Hidden or null children
        // are ignored, and if no child qualifies the pull is blocked.
        for (View view : mSwipeableChildren) {
            if (view != null && view.isShown() && !ViewCompat.canScrollVertically(view, -1)) {
                return false;
            }
        }
        return true;
    }
}
