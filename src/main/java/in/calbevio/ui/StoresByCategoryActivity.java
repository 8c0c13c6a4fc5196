/*
 * Lists the stores of one category: the intent's extras set the title to the category name plus "
 * Stores" and are passed unchanged as arguments to a StoresByCategoryFragment placed in the
 * container.
 */
package in.calbevio.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;

import in.calbevio.R;
import in.calbevio.fragments.StoresByCategoryFragment;

public class StoresByCategoryActivity extends ActionBarActivity {

    private String mCategoryId;
    private String mCategoryName;

    private Bundle mBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        mBundle = getIntent().getExtras();
        if (mBundle != null) {
            if (mBundle.containsKey("category_id")) {
                mCategoryId = mBundle.getString("category_id");
            }
            if (mBundle.containsKey("category_name")) {
                mCategoryName = mBundle.getString("category_name");
                // A category_name of "Food" gives the title "Food Stores"; without the key the
                // title is left unchanged.
                setTitle(mCategoryName + " Stores");
            }
        }

        showFragment();
    }

    private void showFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new StoresByCategoryFragment();
        // The fragment gets the activity's extras as its arguments; with no extras they are null.
        fragment.setArguments(mBundle);
        ft.replace(R.id.container, fragment);
        ft.commit();
    }

}
