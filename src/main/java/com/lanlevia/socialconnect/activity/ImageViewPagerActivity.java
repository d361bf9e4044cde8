/*
 * Shows one page per URL in the key_images extra, split on commas, with Picasso loading each image
 * into its page and a loading placeholder until it arrives. The pager asks for pages as it needs
 * them and drops them when they move out of range, so only the pages near the current one exist at
 * any time.
 */
package com.lanlevia.socialconnect.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanlevia.socialconnect.R;
import com.lanlevia.socialconnect.utility.GenericView;
import com.squareup.picasso.Picasso;

/**
 * Pages through the images whose URLs come comma-separated in key_images, one image a page.
 */
public class ImageViewPagerActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(R.layout.activity_image_view_pager, null);
		setContentView(view);
		// split drops trailing empty strings, so "a,b," yields two pages, a and b.
		final String[] imageUrls = getIntent().getStringExtra("key_images").split(",");
		ViewPager viewPager = (ViewPager) GenericView.findViewById(view, R.id.viewPager);
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return imageUrls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as the key, so an identity
				// comparison is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = getLayoutInflater().inflate(R.layout.fragment_image, container, false);
				ImageView imageView = (ImageView) GenericView.findViewById(page, R.id.imageView);
				Picasso.with(ImageViewPagerActivity.this).load(imageUrls[position]).placeholder(R.drawable.ic_loading).into(imageView);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}
}
