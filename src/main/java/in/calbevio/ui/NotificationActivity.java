/*
 * Chooses one of three fragments from the "type" extra and gives it the whole extras bundle as its
 * arguments. It places the fragment in R.id.container of the activity_cities layout. An unknown or
 * missing type closes the activity without showing anything.
 */
package in.calbevio.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;

import in.calbevio.R;
import in.calbevio.fragments.notification.EventDetailNotificationFragment;
import in.calbevio.fragments.notification.MallNotificationFragment;
import in.calbevio.fragments.notification.OfferDetailNotificationFragment;

/**
 * Opened by a push notification's tap. Hosts the fragment for the "type" extra; the extras
 * (with "data") become its arguments.
 */
public class NotificationActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cities);
        // A recreated activity keeps its restored fragment.
        if (savedInstanceState == null) {
            showFragment();
        }
    }

    private void showFragment() {
        Bundle bundle = getIntent().getExtras();
        // getExtras is null when the intent carries no extras. The type is then null and the
        // activity finishes.
        String type = bundle == null ? null : bundle.getString("type");
        Fragment fragment;
        if ("mall".equals(type)) {
            fragment = new MallNotificationFragment();
        } else if ("offer".equals(type)) {
            fragment = new OfferDetailNotificationFragment();
        } else if ("event".equals(type)) {
            fragment = new EventDetailNotificationFragment();
        } else {
            finish();
            return;
        }
        // The arguments carry "data" as well as "type", so each fragment reads the record from the
        // same bundle the notification built.
        fragment.setArguments(bundle);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace keeps at most one fragment in the container.
        ft.replace(R.id.container, fragment);
        ft.commit();
    }
}
