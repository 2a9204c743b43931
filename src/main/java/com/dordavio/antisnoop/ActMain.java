package com.dordavio.antisnoop;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;

/**
 * The start: the schedule summary above a pager that holds the archives.
 */
public class ActMain extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);

		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(R.id.act_main_schedule, new FragSchedule()).commit();
		}

		ViewPager pager = (ViewPager) findViewById(R.id.act_main_pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return new FragArchives();
			}

			@Override
			public int getCount() {
				return 1;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return getString(R.string.archives);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.act_main, menu);
		return super.onCreateOptionsMenu(menu);
	}
}
