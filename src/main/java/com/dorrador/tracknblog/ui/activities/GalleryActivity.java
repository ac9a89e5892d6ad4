/*
 * Builds a ViewPager in code and adds it to content_frame, with SamplePagerAdapter mapping each
 * page position to an image by modulo. The "i from n" label is set once after the first
 * setCurrentItem and again on each scroll-state change. The index within the list is saved in
 * onSaveInstanceState, and on recreation it overrides the "currentPage" extra.
 */
package com.dorrador.tracknblog.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.db.models.TrackImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Full-screen pager over the TrackImage list passed as a Serializable extra keyed by
 * "Images". The list must hold at least one image, because the page label divides by its
 * size.
 */
public class GalleryActivity extends FragmentActivity
{

	private ArrayList<TrackImage> images = new ArrayList<TrackImage>();

	public View btnBack;
	public TextView currentItem;

	private ViewPager mViewPager;

	/**
	 * Repeats the images LOOPS_COUNT times so the pager can be scrolled in a loop.
	 */
	public static class SamplePagerAdapter extends PagerAdapter
	{

		/**
		 * The page count is images × LOOPS_COUNT, so 5 images give 500 pages.
		 */
		public static int LOOPS_COUNT = 100;
		public ArrayList<TrackImage> images;
		public ImageLoader loader;
		public LayoutInflater inflater;

		public SamplePagerAdapter(ArrayList<TrackImage> images, Context context)
		{
			this.images = images;
			loader = ImageLoader.getInstance();
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			return images.size() * LOOPS_COUNT;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// The page objects are the inflated layouts returned by instantiateItem, so identity
			// comparison is enough.
			return view == object;
		}

		@Override
		public View instantiateItem(ViewGroup collection, int position)
		{
			// The modulo wraps the looped position onto the list: with 5 images, position 253
			// shows image 3.
			TrackImage img = images.get(position % images.size());
			final RelativeLayout imageLayout = (RelativeLayout) inflater.inflate(
					R.layout.gallery_image, collection, false);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.img_image);
			loader.displayImage(img.getLoadingUriFull(), imageView);

			collection.addView(imageLayout, 0);

			return imageLayout;

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.i(getClass().toString(), "create Activity");
		super.onCreate(savedInstanceState);
		// -1 means no page was requested; a saved index replaces the extra when present.
		int currentPage = getIntent().getIntExtra("currentPage", -1);

		if (savedInstanceState != null)
		{
			currentPage = savedInstanceState.getInt("currentPage");
		}

		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.a_gallery);

		btnBack = findViewById(R.id.btn_back);

		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		FrameLayout container = (FrameLayout) findViewById(R.id.content_frame);

		Intent intent = getIntent();
		// Replaces the empty list set on the field with the one from the intent.
		images = (ArrayList<TrackImage>) intent.getSerializableExtra("Images");

		currentItem = (TextView) findViewById(R.id.txt_title);

		mViewPager = new ViewPager(this);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int position)
			{
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
				// The label is refreshed on scroll-state changes, while onPageSelected stays
				// empty.
				int current = mViewPager.getCurrentItem();

				int i = current % images.size() + 1;
				currentItem.setText(i + " from " + images.size());
			}
		});

		ViewGroup.LayoutParams params = new ViewPager.LayoutParams();
		params.width = ViewPager.LayoutParams.MATCH_PARENT;
		params.height = ViewPager.LayoutParams.MATCH_PARENT;

		mViewPager.setLayoutParams(params);
		container.addView(mViewPager, 0);

		mViewPager.setBackgroundColor(getResources().getColor(R.color.black));

		mViewPager.setAdapter(new SamplePagerAdapter(images, getApplicationContext()));

		// start in the middle of the looped range so both directions can be scrolled
		if (currentPage == -1)
			mViewPager.setCurrentItem(images.size() * SamplePagerAdapter.LOOPS_COUNT / 2, false);
		else
			mViewPager.setCurrentItem(images.size() * SamplePagerAdapter.LOOPS_COUNT / 2
					+ currentPage, false);
		// With 5 images and currentPage 2, the pager starts at 250 + 2 = 252, and 252 % 5 + 1
		// gives "3 from 5". A currentPage of 7 lands on 257 and wraps to image 3.
		int current = mViewPager.getCurrentItem();

		int i = current % images.size() + 1;
		currentItem.setText(i + " from " + images.size());

	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Saves the index within the list, for example 252 → 2, so that onCreate can add it back
		// to the middle of the looped range.
		outState.putInt("currentPage", mViewPager.getCurrentItem() % images.size());
		super.onSaveInstanceState(outState);
	}

	public interface GalleryContent
	{
		public String getContent();
	}

}
