/*
 * Shows a mall's stores by category by placing one MallStoresByCategoryFragment into the container
 * of the activity_home layout. The fragment receives the whole intent extras Bundle as its
 * arguments.
 */
package in.calbevio.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import in.calbevio.R;
import in.calbevio.fragments.MallsActivity.MallStoresByCategoryFragment;

public class MallStoresByCategoryActivity extends ActionBarActivity {

	private Bundle mBundle;
	private String mMallName;
	private String mMallLogo;
	private String mCategoryName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		mBundle = getIntent().getExtras();
		if (mBundle != null) {
			// The title comes from the name extra and keeps its default when the key is absent.
			if (mBundle.containsKey("name")) {
				mMallName = mBundle.getString("name");
				setTitle(mMallName);
			}
			if (mBundle.containsKey("logo")) {
				mMallLogo = mBundle.getString("logo");
			}
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		showFragment();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			isHandled = true;
			break;
		default:
			isHandled = super.onOptionsItemSelected(item);
			break;
		}
		return isHandled;
	}

	private void showFragment() {
		// This runs on every onCreate, so after recreation a new fragment replaces the restored
		// one. The layout must provide R.id.container.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		Fragment mallStoresFragment = new MallStoresByCategoryFragment();
		mallStoresFragment.setArguments(mBundle);

		ft.replace(R.id.container, mallStoresFragment);
		ft.commit();

	}
}
