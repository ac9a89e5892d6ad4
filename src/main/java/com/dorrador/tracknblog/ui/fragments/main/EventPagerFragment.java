/*
 * Hosts a ViewPager with four event tabs and a SlidingTabLayout, and keeps the activity title
 * equal to the title of the selected tab. The pager adapter records each live page fragment by
 * position when it is instantiated and forgets it when it is destroyed. That record lets activity
 * results and options-menu selections be forwarded to the page currently shown. The adapter is
 * created once per fragment instance and reused when the view is rebuilt.
 */
package com.dorrador.tracknblog.ui.fragments.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.view.SlidingTabLayout;

public class EventPagerFragment extends Fragment {

	private ViewPager pager = null;
	private SlidingTabLayout slidingTabLayout = null;
	private SampleFragmentPagerAdapter mAdapter;
	private MainActivity activity;

	public static EventPagerFragment newInstance() {
		EventPagerFragment pagerfragment = new EventPagerFragment();
		Bundle args = new Bundle();
		pagerfragment.setArguments(args);
		return pagerfragment;
	}

	public EventPagerFragment() {
		super();
	}

	public void onActivityCreated(@Nullable Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		Bundle bundle = getArguments();
		// Cast so that tab changes can set the activity title.
		activity = (MainActivity) getActivity();

		slidingTabLayout.setDistributeEvenly(true);
		slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {


			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Each tab change sets the activity title to that tab's title.
				activity.setTitle(pager.getAdapter().getPageTitle(position).toString());
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// The adapter outlives the view, so a rebuilt view reuses it instead of creating a new
		// one.
		if (mAdapter == null) {
			mAdapter = new SampleFragmentPagerAdapter(getChildFragmentManager(), getActivity());
		}
		pager.setAdapter(mAdapter);
		slidingTabLayout.setViewPager(pager);
		// Sets the title for the initially shown page, because onPageSelected fires only on later
		// changes.
		activity.setTitle(mAdapter.getPageTitle(pager.getCurrentItem()).toString());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(mAdapter != null) {
			// Sends the result to the page currently shown.
			Fragment fragment = mAdapter.getRegisteredFragment(pager.getCurrentItem());
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fr_pager, container, false);

		slidingTabLayout = (SlidingTabLayout) v.findViewById(R.id.tabs);
		pager = (ViewPager) v.findViewById(R.id.pager);

		return v;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {

		if(mAdapter != null) {
			Fragment fragment = mAdapter.getRegisteredFragment(pager.getCurrentItem());
			if(fragment != null) {
				fragment.onOptionsItemSelected(menuItem);
			}
		}

		// Always reports the item as handled, whether or not a page received it.
		return true;
	}

	public class SampleFragmentPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Indexed by position in getPageTitle, so its order must match the cases in getItem.
		 */
		private final int[] tabTitles = new int[]{
				R.string.events_tab_title_current, R.string.events_tab_title_all,
				R.string.events_tab_title_my_events, R.string.events_tab_title_current_leagues
		};
		/**
		 * Derived from the titles array so the page count and titles stay in step, currently four.
		 */
		public final int PAGE_COUNT = tabTitles.length;
		/**
		 * Holds only the pages that currently exist; filled in instantiateItem and cleared in
		 * destroyItem.
		 */
		public SparseArray<Fragment> registeredFragments = new SparseArray<>();


		public SampleFragmentPagerAdapter(FragmentManager fm, Context context) {
			super(fm);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			registeredFragments.remove(position);
			super.destroyItem(container, position, object);
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}

		@Override
		public Fragment getItem(int position) {
			// Positions 0 to 3 are the only ones requested, since getCount is four; any other
			// position yields null.
			switch (position) {
				case 0:
					return new CurrentEventsFragment();
				case 1:
					return new UpcomingEventsFragment();
				case 2:
					return new UserEventsFragment();
				case 3:
					return new CurrentLeaguesFragment();
				default:
					return null;
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(tabTitles[position]);
		}

		public Fragment getRegisteredFragment(int position) {
			return registeredFragments.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The superclass may return a restored fragment rather than one from getItem, so the
			// registration records whatever it returns.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			registeredFragments.put(position, fragment);
			return fragment;
		}

	}
}
