/*
 * Shows a store map for a mall by placing a single MallStoreMapFragment into the layout's
 * container. The fragment gets the intent extras as arguments, and the mall name becomes the
 * title.
 */
package in.calbevio.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import in.calbevio.R;
import in.calbevio.fragments.MallsActivity.MallStoreMapFragment;

public class MallStoreMapActivity extends ActionBarActivity {

	private Bundle mBundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mall_store_map);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mBundle = getIntent().getExtras();
		// Extras are required: without them mBundle is null and this call throws a
		// NullPointerException.
		setTitle(mBundle.getString("mall_name"));
		
		showFragment();
	}
	
	private void showFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		
		Fragment storeMapFragment = new MallStoreMapFragment();
		storeMapFragment.setArguments(mBundle);
		
		// The replace runs on every onCreate, including recreation after a configuration change,
		// so any fragment restored into the container is swapped for a new one.
		ft.replace(R.id.container, storeMapFragment);
		ft.commit();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mall_store_map, menu);
		return true;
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
}
