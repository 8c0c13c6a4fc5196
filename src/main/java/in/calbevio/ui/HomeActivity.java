/*
 * Main screen, built on BaseActivity's navigation drawer. onCreate shows the first tab and checks
 * Play Services, starting NotificationAsync in the background when no valid registration id is
 * stored. It listens for local "city_changed" broadcasts carrying City JSON, restores the saved
 * city and fills the profile header when logged in. Drawer clicks pass their item id to displayTab
 * as a tab index from 0 to 5. Back must be pressed twice within two seconds to leave. onDestroy
 * cancels the task and unregisters the receiver.
 */
package in.calbevio.ui;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import in.calbevio.CalbeVioApplication;
import in.calbevio.R;
import in.calbevio.async.NotificationAsync;
import in.calbevio.fragments.HomeActivity.CategoriesFragment;
import in.calbevio.fragments.HomeActivity.EventsFragment;
import in.calbevio.fragments.HomeActivity.MallsFragment;
import in.calbevio.fragments.HomeActivity.OffersFragment;
import in.calbevio.fragments.MapFragment;
import in.calbevio.fragments.SettingsFragment;
import in.calbevio.pojos.City;
import in.calbevio.pojos.FacebookProfile;
import in.calbevio.preferences.CalbeVioPreferences;

public class HomeActivity extends BaseActivity {

    public static final String tag = HomeActivity.class.getSimpleName();

    /**
     * Request code handed to the Play Services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * -1 matches no tab, so the first displayTab(0) always places a fragment.
     */
    private int mCurrentTab = -1;
    private TextView mCurrentCityTextView;
    private City mCity;
    private NotificationAsync mNotificationAsync;
    private CalbeVioPreferences mPreferences;
    /**
     * Parses the "city" extra into mCity before calling setCityName, which reads mCity. It then
     * saves the raw JSON so the next onCreate can restore the same city.
     */
    private BroadcastReceiver mCityBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String cityJson = intent.getStringExtra("city");
            Gson gson = new Gson();
            mCity = gson.fromJson(cityJson, City.class);
            setCityName(mCity.getName());
            mPreferences.setCurrentCity(cityJson);
        }
    };
    private boolean mDoubleBackToExitPressedOnce = false;
    private CircleImageView mUserProfileImageView;
    private ImageView mUserProfileCoverImageView;
    private TextView mUserNameTextView;
    private FacebookProfile mProfile;
    private String regid;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferences = new CalbeVioPreferences(this);
        setContentView(R.layout.activity_home);
        displayTab(0);
        context = getApplicationContext();

        // Check device for Play Services APK.
        if (checkPlayServices()) {
            // Empty both when no id was saved and when the app version changed since saving, and
            // either case triggers a new registration.
            regid = mPreferences.getGcmDeviceRegId();

            if (regid.isEmpty()) {
                registerInBackground();
            }
        } else {
            Log.i(tag, "No valid Google Play Services APK found.");
        }

        // Must be found before the receiver is registered and before the saved city is shown,
        // since both write into this view.
        mCurrentCityTextView = (TextView) findViewById(R.id.currentCity);
        LocalBroadcastManager.getInstance(HomeActivity.this).registerReceiver(mCityBroadcastReceiver, new IntentFilter("city_changed"));

        String cityJson = mPreferences.getCurrentCity();
        // An empty value means no city has been chosen yet, and the label is left as laid out.
        if(!TextUtils.isEmpty(cityJson)) {
            Gson gson = new Gson();
            mCity = gson.fromJson(cityJson, City.class);
            setCityName(mCity.getName());
        }

        setupProfileInfo();
    }

    private void setupProfileInfo() {

        // Only done when logged in. The stored profile is read through picture.data.url and
        // cover.source; a missing part of either chain leaves that url null.
        if(mPreferences.getLoggedIn()) {
            mUserProfileImageView = (CircleImageView) findViewById(R.id.profileCIV);
            mUserProfileCoverImageView = (ImageView) findViewById(R.id.profileCoverImageView);
            mUserNameTextView = (TextView) findViewById(R.id.userNameTextView);
            String facebookProfile = mPreferences.getFacebookProfile();
            Gson gson = new Gson();
            FacebookProfile fbp = gson.fromJson(facebookProfile, FacebookProfile.class);
            String name = fbp.getName();
            String profilePic = fbp.getPicture() != null && fbp.getPicture().getData() != null ? fbp.getPicture().getData().getUrl() : null;
            String coverPic = fbp.getCover() != null ? fbp.getCover().getSource() : null;
            mUserNameTextView.setText(name);
            // A failed or missing profile picture shows the default image. A failed cover shows
            // splash_bg; a missing one leaves the view as it is.
            Picasso.with(this).load(profilePic).placeholder(R.drawable.default_profile_pic).error(R.drawable.default_profile_pic).into(mUserProfileImageView);
            Picasso.with(this).load(coverPic).error(R.drawable.splash_bg).into(mUserProfileCoverImageView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked again on every resume, so a fix made through the error dialog is picked up; the
        // result is not used here.
        checkPlayServices();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Item 0 matches the malls tab shown in onCreate. The drawer opens on its own only once,
        // because the flag is saved right after.
        setSelectedNavDrawerItem(0);
        if (!mPreferences.getNavDrawerShown()) {
            mDrawerLayout.openDrawer(Gravity.START);
            mPreferences.setNavDrawerShown(true);
        }
    }

    private void registerInBackground() {

        // Cancels any earlier task so only one registration runs for this activity.
        if (mNotificationAsync != null) {
            mNotificationAsync.cancel(true);
        }

        String device_id = Settings.Secure.getString(CalbeVioApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        mNotificationAsync = new NotificationAsync(this);

        // From Honeycomb on, the thread pool lets this task run beside other AsyncTasks instead of
        // waiting in the default serial queue.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mNotificationAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, device_id);
        } else {
            mNotificationAsync.execute(device_id);
        }
    }

    /**
     * true only for SUCCESS. A recoverable error shows the resolution dialog, and any other error
     * finishes the activity; both cases return false.
     */
    private boolean checkPlayServices() {

        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(tag, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_search:
                Intent intent = new Intent(this, CitySearchActivity.class);
                Bundle bundle = new Bundle();
                // Passes the fixed name "Mumbai" as the "city" extra, not the city held in mCity.
                bundle.putString("city", "Mumbai");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.action_feedback:
                // Opens a chooser for an ACTION_SEND message with recipient, subject and empty
                // body filled in; without a matching app, a toast is shown instead of a crash.
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("plain/text");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example" });
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Mall App Feedback");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                try {
                    startActivity(Intent.createChooser(emailIntent, ""));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private void displayTab(int tab) {

        // Tapping the current tab does nothing. An index above 5 replaces no fragment but is still
        // stored as the current tab.
        if(mCurrentTab != tab) {
            switch (tab) {
                case 0:
                    Fragment mallsFragment = new MallsFragment();
                    replaceFragment(mallsFragment);
                    break;
                case 1:
                    Fragment eventsFragment = new EventsFragment();
                    replaceFragment(eventsFragment);
                    break;
                case 2:
                    Fragment offersFragment = new OffersFragment();
                    replaceFragment(offersFragment);
                    break;
                case 3:
                    Fragment categoriesFragment = new CategoriesFragment();
                    replaceFragment(categoriesFragment);
                    break;
                case 4:
                    Fragment mapFragment = new MapFragment();
                    replaceFragment(mapFragment);
                    break;
                case 5:
                    Fragment settingsFragment = new SettingsFragment();
                    replaceFragment(settingsFragment);
                    break;
                default:
                    break;
            }
            mCurrentTab = tab;
        }
    }

    private void replaceFragment(Fragment fragment) {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragment);
        ft.commit();
    }

    @Override
    protected void onNavDrawerItemClicked(int itemId) {
        super.onNavDrawerItemClicked(itemId);
        // The drawer item id is used directly as the tab index.
        displayTab(itemId);
    }

    @Override
    public void onBackPressed() {

        // First press sets the flag and shows a toast, and the posted Runnable clears it after
        // 2000 ms. A second press within those 2 seconds exits; a later one starts over.
        if (mDoubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            mDoubleBackToExitPressedOnce = true;
            Toast.makeText(this, getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDoubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a registration still running so it does not outlive the activity; the receiver
        // is removed before super.onDestroy.
        if (mNotificationAsync != null) {
            mNotificationAsync.cancel(true);
        }
        LocalBroadcastManager.getInstance(HomeActivity.this).unregisterReceiver(mCityBroadcastReceiver);
        super.onDestroy();
    }

    private void setCityName(String name) {
        // Shows mCity's name, so mCity must be assigned before every call.
        mCurrentCityTextView.setText(mCity.getName());
    }
}
