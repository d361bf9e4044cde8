/*
 * Locates the rows of a FeedActivity's recycler list and drives their views as a user would, for
 * the feed tests. Every lookup by position goes through the private row(activity, position), which
 * measures and lays out the whole content view in a 1080 by 20000 pixel box so the list binds a
 * holder for each position before one is asked for. The name listing, the lookup by name prefix
 * and the text and icon readers all build on that. Waiting is left to AppTestCase.waitUntil and
 * idle, with the progress bar as the sign that a page is still loading, so loaded should come
 * before taps or menu choices.
 */
package com.lanlevia.socialconnect;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lanlevia.socialconnect.activity.FeedActivity;

import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Finds the feed's rows on the screen and works their views as a user would. */
final class FeedRows {

	private FeedRows() {
	}

	static RecyclerView list(FeedActivity activity) {
		return (RecyclerView) activity.findViewById(R.id.my_recycler_view);
	}

	static int count(FeedActivity activity) {
		RecyclerView list = list(activity);
		// A list with no adapter yet counts as empty, so waits polling this keep polling instead
		// of failing on a null adapter before the first load.
		return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
	}

	/** Waits for the rows, lays them out and waits for the next page this asks for, so actions do not race it. */
	static void loaded(final FeedActivity activity, final int rows) throws Exception {
		AppTestCase.waitUntil(() -> count(activity) == rows && !activity.isProgressbarVisible());
		// Laying out every row binds the last one, which can start the next page; the second wait
		// lets that page finish before the caller acts.
		names(activity);
		AppTestCase.waitUntil(() -> !activity.isProgressbarVisible());
	}

	/** The names the rows show, top to bottom. */
	static List<String> names(FeedActivity activity) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < count(activity); i++) {
			names.add(text(row(activity, i), R.id.nameTextView));
		}
		return names;
	}

	/** The row whose name starts with the given text. */
	static View row(FeedActivity activity, String name) {
		for (int i = 0; i < count(activity); i++) {
			if (text(row(activity, i), R.id.nameTextView).startsWith(name)) {
				return row(activity, i);
			}
		}
		// Listing every name in the message shows what the screen held when no name matched the
		// prefix.
		throw new AssertionError("no row of " + name + " in " + names(activity));
	}

	static TextView view(FeedActivity activity, String name, int id) {
		return (TextView) row(activity, name).findViewById(id);
	}

	static String text(FeedActivity activity, String name, int id) {
		return view(activity, name, id).getText().toString();
	}

	/** The drawable resource a counter shows on its left. */
	static int icon(FeedActivity activity, String name, int id) {
		// Index 0 of getCompoundDrawables is the left drawable; the shadow reports the resource it
		// was created from, so tests compare resource ids, not images.
		return shadowOf(view(activity, name, id).getCompoundDrawables()[0]).getCreatedFromResId();
	}

	/** A finger's tap: reaches the listener only when the view is clickable. */
	static void tap(View view) {
		// A down at time 0 and an up at 10 ms on the same point make a short press that goes
		// through the view's own touch handling, unlike performClick, which calls the listener
		// whatever the clickable flag says.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
		// Runs what the click posted to the main looper before the caller looks at the result.
		AppTestCase.idle();
	}

	/** Opens the row's menu and returns its titles; choose is picked if given. */
	static List<String> menu(FeedActivity activity, String name, String choose) {
		tap(row(activity, name).findViewById(R.id.iv_menu));
		// Robolectric keeps the last popup menu shown; the assertion fails when the tap showed
		// none.
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		assertNotNull(popup);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < popup.getMenu().size(); i++) {
			titles.add(popup.getMenu().getItem(i).getTitle().toString());
			if (popup.getMenu().getItem(i).getTitle().toString().equals(choose)) {
				// The choice is fired through the listener the shadow recorded; the loop still
				// goes on, so all titles come back whether or not one matched.
				shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
			}
		}
		return titles;
	}

	/** Waits for the image view to show a bitmap this wide; the clock runs on, as Picasso's dispatcher waits on it. */
	static void waitForBitmap(final ImageView image, final int width) throws Exception {
		AppTestCase.waitUntil(() -> {
			// Each poll moves the main looper's clock on by 100 ms, so work delayed on it gets to
			// run between checks.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == width;
		});
	}

	private static View row(FeedActivity activity, int position) {
		View content = activity.findViewById(android.R.id.content);
		// Exact specs force a height of 20000 pixels, room enough for every row to be laid out and
		// bound at once; a position outside that height would have no holder.
		content.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(20000, MeasureSpec.EXACTLY));
		content.layout(0, 0, 1080, 20000);
		return list(activity).findViewHolderForAdapterPosition(position).itemView;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
