/*
 * Shows a CitiesFragment in R.id.container. A fresh one is built and committed on every onCreate.
 */
package in.calbevio.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;

import in.calbevio.R;
import in.calbevio.fragments.CitiesFragment;

public class CitiesActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cities);
        showFragment();
    }

    private void showFragment() {
        Fragment citiesFragment = new CitiesFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace rather than add, so the container holds only this fragment, even after
        // recreation when a restored one would already be present.
        ft.replace(R.id.container, citiesFragment);
        ft.commit();
    }
}
