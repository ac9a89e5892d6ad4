/*
 * Hosts a ViewPager with three feed tabs (the user's trainings, the followed feed and the nearby
 * feed) and a SlidingTabLayout. It keeps the activity title equal to the selected tab's title. The
 * pager adapter records each live page fragment by position in instantiateItem and drops it in
 * destroyItem. Activity results and options-menu selections are forwarded to the page being shown
 * through that record. The adapter is created once per fragment instance and reused if the view is
 * rebuilt.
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
import com.dorrador.tracknblog.ui.activities.BaseActivity;
import com.dorrador.tracknblog.ui.view.SlidingTabLayout;

public class FeedPagerFragment extends Fragment {

	private ViewPager pager = null;
	private SlidingTabLayout slidingTabLayout = null;
	private SampleFragmentPagerAdapter mAdapter;

	public static FeedPagerFragment newInstance() {
		FeedPagerFragment pagerfragment = new FeedPagerFragment();
		Bundle args = new Bundle();
		pagerfragment.setArguments(args);
		return pagerfragment;
	}

	public FeedPagerFragment() {
		super();
	}

	public void onActivityCreated(@Nullable Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		Bundle bundle = getArguments();

		slidingTabLayout.setDistributeEvenly(true);
		slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {


			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				((BaseActivity) getActivity()).setTitle(pager.getAdapter().getPageTitle(position).toString());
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
		// Sets the title for the initially shown page, since onPageSelected reports only later
		// changes.
		pager.setAdapter(mAdapter);
		slidingTabLayout.setViewPager(pager);
		((BaseActivity) getActivity()).setTitle(mAdapter.getPageTitle(pager.getCurrentItem()).toString());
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
		 * Must equal the length of tabTitles, which getPageTitle indexes by position.
		 */
		public final int PAGE_COUNT = 3;

		/**
		 * Positions used by getItem; tabTitles follows the same order.
		 */
		public final int MY_TRACKS = 0;
		public final int FOLLOWING_TRACKS = 1;
		public final int AROUND_TRACKS = 2;
		private int[] tabTitles = new int[]{
				R.string.my_trainings_header,
				R.string.feed_tab,
				R.string.feed_around_tab
		};

		/**
		 * Holds only the pages that currently exist; filled in instantiateItem and cleared in
		 * destroyItem.
		 */
		public SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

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
			switch (position) {
				case MY_TRACKS:
					return new TrainingsFragment();
				case FOLLOWING_TRACKS:
					return UserFeedFragment.newInstance();
				case AROUND_TRACKS:
					return UserAroundFragment.newInstance();
				// Any position outside 0 to 2 falls back to the trainings page instead of null.
				default:
					return new TrainingsFragment();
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
