/*
 * Reads the mall's title and floor count from its arguments in onCreate, then builds the pager in
 * onViewCreated. Each floor page is a StoresByFloorFragment whose arguments copy the mall's and
 * add its floor number. A ViewPagerAdapter on the child fragment manager feeds the pages and their
 * titles to the pager, and the tab strip is then bound to that pager.
 */
package in.calbevio.fragments.MallsActivity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.calbevio.R;
import in.calbevio.fragments.StoresByFloorFragment;
import in.calbevio.ui.adapters.ViewPagerAdapter;
import in.calbevio.ui.adapters.Mall.MallStoresAdapter;
import in.calbevio.ui.widgets.PagerSlidingTabStrip;

import java.util.ArrayList;

/**
 * Shows a mall's stores with one tab per floor. Floors run from 0 (ground) to no_of_floor - 1,
 * and each page is a StoresByFloorFragment for that floor.
 */
public class StoresByFloorTabFragment extends Fragment {
    public static final String tag = StoresByFloorTabFragment.class.getSimpleName();
    private Bundle mBundle;
    /**
     * Stays 0 when "no_of_floor" is absent, and then the loop below adds no pages or titles.
     */
    private int mNumberOfFloors;

    /**
     * Fragments are recreated by the framework through this public no-argument constructor, so
     * arguments must come through setArguments and not through constructor parameters.
     */
    public StoresByFloorTabFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBundle = getArguments();
        if (mBundle != null && mBundle.containsKey("name")) {
            // Set at once, as the other mall tabs do, so MallsActivity holds it while its drawer is open.
            getActivity().setTitle(mBundle.getString("name") + " Stores");
        }
        if (mBundle != null && mBundle.containsKey("no_of_floor")) {
            // The floor count arrives as a string. A malformed value makes parseInt throw, and
            // without the key no floor tabs are shown.
            mNumberOfFloors = Integer.parseInt(mBundle.getString("no_of_floor"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The call to super.onCreateView returns no view for a plain Fragment, so only the
        // inflated layout is used.
        return inflater.inflate(R.layout.fragment_tabs, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);

        ArrayList<Fragment> fragments = new ArrayList<>();
        // Sized to the floor count, so titles and fragments line up by index. For no_of_floor "3",
        // pages 0, 1 and 2 get floor_no 0, 1 and 2, and each gets the title at that same index.
        String[] titles = new String[mNumberOfFloors];
        for (int floor = 0; floor < mNumberOfFloors; floor++) {
            // Each page gets a copy of the mall extras ("id" among them) plus its own int
            // "floor_no", which StoresByFloorFragment reads with getInt.
            Bundle bundle = mBundle != null ? new Bundle(mBundle) : new Bundle();
            bundle.putInt("floor_no", floor);
            Fragment fragment = new StoresByFloorFragment();
            fragment.setArguments(bundle);
            fragments.add(fragment);
            // Labelled as MallMapFragment labels floors: 0 is "Ground floor", 2 is "2nd floor".
            titles[floor] = MallStoresAdapter.floorLabel("" + floor);
        }

        // The child manager keeps the floor pages inside this fragment, so they go away with it
        // when another mall tab replaces it.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager(), fragments, titles);
        // The adapter is set before the strip is bound, since the strip builds its tabs from the
        // pager it is given.
        pager.setAdapter(adapter);
        tabs.setViewPager(pager);
    }
}
