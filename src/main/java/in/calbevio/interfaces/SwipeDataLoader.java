/*
 * One factory method that returns the Fragment to show for a page.
 */
package in.calbevio.interfaces;

import android.support.v4.app.Fragment;

/**
 * Gives SwipePagerAdapter a new fragment for each page.
 */
public interface SwipeDataLoader {

    Fragment getFragment();
}
