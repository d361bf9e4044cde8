/*
 * Launches the feed screen under Robolectric with no network connected and checks that the
 * empty-state layout shows while the recycler list is gone.
 */
package com.lanlevia.socialconnect;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.lanlevia.socialconnect.activity.FeedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedActivityTest {

	@Test
	public void feedWithNothingConnectedShowsEmptyView() {
		// setup() runs create, start and resume, so the screen has settled what to show before the
		// checks.
		FeedActivity activity = Robolectric.buildActivity(FeedActivity.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyRelativeLayout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.my_recycler_view).getVisibility());
	}
}
