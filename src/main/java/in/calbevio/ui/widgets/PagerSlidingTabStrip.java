/*
 * Only forwards the XML constructor, so layouts can inflate the tab strip under this package's
 * class name.
 */
package in.calbevio.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's tab strip: com.astuetz's PagerSlidingTabStrip under the app's name.
 */
public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
