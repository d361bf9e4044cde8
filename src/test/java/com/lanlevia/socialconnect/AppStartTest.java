/*
 * Exercises LoginActivity as the launcher. With no stored user it shows the login screen, whose
 * visible texts are gathered by walking the view tree. With a stored user it forwards straight to
 * the feed and finishes.
 */
package com.lanlevia.socialconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlevia.socialconnect.activity.FeedActivity;
import com.lanlevia.socialconnect.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import standin.StandIn;

/**
 * The start: the launcher, against the stand-in seeded from stubs/seed.json. The README's start
 * command runs firstScreen, which prints what the first screen shows.
 */
public class AppStartTest extends AppTestCase {

	@Test
	public void firstScreen() {
		StandIn.loadSeed("stubs/seed.json");
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		List<String> texts = new ArrayList<String>();
		collectTexts(activity.getWindow().getDecorView(), texts);
		System.out.println("First screen: " + activity.getClass().getSimpleName());
		for (String text : texts) {
			System.out.println("  " + text);
		}
		// Only the login label is asserted; the printed lines are for reading.
		assertTrue(texts.contains(activity.getString(R.string.str_login)));
	}

	@Test
	public void launcherOpensTheFeedForALoggedInUser() {
		signIn();
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// No wait is needed, because the forward to the feed is already recorded when setup
		// returns.
		assertEquals(FeedActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	/**
	 * Walks the tree depth-first in child order. A view that is not visible drops its whole
	 * subtree, and an EditText gives its hint in brackets instead of its text. A TextView with
	 * empty text adds nothing, and buttons are TextViews, so their labels are listed.
	 */
	private static void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof EditText) {
			texts.add("[" + ((EditText) view).getHint() + "]");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
