/*
 * Checks the account screens end to end through Robolectric: login, refused login, registration,
 * password reset, the drawer, logout, the profile editor and the language switch. Each test seeds
 * accounts with StandIn.app() or signIn, builds an activity, types and clicks, then reads toasts,
 * the next started intent and the User singleton. Server answers arrive on other threads, so
 * checks after a request wait with waitUntil or waitForToast, while local validation toasts are
 * read right after the click. forget(User.class) plays the part of a process restart.
 */
package com.lanlevia.socialconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlevia.socialconnect.activity.FeedActivity;
import com.lanlevia.socialconnect.activity.LoginActivity;
import com.lanlevia.socialconnect.activity.RegistrationActivity;
import com.lanlevia.socialconnect.model.User;
import com.lanlevia.socialconnect.twitter.TwitterUtility;
import com.lanlevia.socialconnect.utility.Utility;
import com.mobileapptracker.MobileAppTracker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

public class AccountTest extends AppTestCase {

	/**
	 * setText replaces the field's whole content, unlike CommentsTest.send, which appends. The id
	 * must belong to an EditText or the cast throws.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Only the latest toast counts, so a matching toast left from an earlier step satisfies the
	 * wait at once. Otherwise the wait fails after waitUntil's ten seconds.
	 */
	private static void waitForToast(final String text) throws Exception {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void loginOpensTheFeed() throws Exception {
		StandIn.app().addAccount("anna@example.com", "pw", "Anna Berg", "+4915100");
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(activity, R.id.emailEditText, "anna@example.com");
		type(activity, R.id.passwordEditText, "pw");
		User heldBeforeLogin = User.getInstace();
		activity.findViewById(R.id.loginButton).performClick();
		// peek leaves the recorded intent in place; getNextStartedActivity on the next line takes
		// it.
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(FeedActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(User.getInstace().isLoggedIn());
		assertEquals("Anna Berg", User.getInstace().getName());
		// The tracker singleton was dropped in @Before, so this event list holds only what this
		// test recorded.
		assertTrue(MobileAppTracker.getInstance().getEvents().contains("login"));

		// A reference taken before the login changes the logged-in user, kept over a restart.
		heldBeforeLogin.setMobile("+4915199");
		// Nulls the static User instance so that getInstace builds a new one from what was stored.
		forget(User.class);
		assertEquals("+4915199", User.getInstace().getMobile());
		assertEquals("Anna Berg", User.getInstace().getName());
	}

	@Test
	public void loginRefusalsShowTheMessageInTheCurrentLanguage() throws Exception {
		StandIn.app().addAccount("anna@example.com", "pw", "Anna Berg", "");
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Both fields are empty, so the refusal comes without a request and the toast can be read
		// straight away.
		activity.findViewById(R.id.loginButton).performClick();
		assertEquals(activity.getString(R.string.str_enter_email_password), ShadowToast.getTextOfLatestToast());

		type(activity, R.id.emailEditText, "anna@example.com");
		// A wrong password reaches the server, so the answer toast is awaited rather than read.
		type(activity, R.id.passwordEditText, "wrong");
		activity.findViewById(R.id.loginButton).performClick();
		waitForToast("Invalid email or password.");

		// Only the message key changes, not the device language, and the same refusal then comes
		// back in German.
		ApplicationSetting.getInstance().setMessageKey("message_ger");
		activity.findViewById(R.id.loginButton).performClick();
		waitForToast("Ungültige E-Mail-Adresse oder falsches Passwort.");
		assertFalse(User.getInstace().isLoggedIn());
		// null means that none of the three refused attempts started an activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * The de-rDE qualifier makes the mobile field start with +49. After switching to de-rCH and
	 * reapplying the language, only a newly built screen shows +41, and the typing below still
	 * goes to the first screen.
	 */
	@Test
	@Config(qualifiers = "de-rDE")
	public void registerStartsWithTheDiallingCodeAndShowsTheServerMessage() throws Exception {
		RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
		assertEquals("+49", text(activity, R.id.mobileEditText));
		RuntimeEnvironment.setQualifiers("de-rCH");
		ApplicationSetting.getInstance().setLanguage("de");
		Utility.setLanguage();
		assertEquals("+41", text(Robolectric.buildActivity(RegistrationActivity.class).setup().get(), R.id.mobileEditText));
		type(activity, R.id.nameEditText, "Ben Weber");
		type(activity, R.id.emailEditText, "ben@example.com");
		type(activity, R.id.passwordEditText, "pw");
		type(activity, R.id.mobileEditText, "+4917012345");
		activity.findViewById(R.id.registerButton).performClick();
		// The verification dialog appears only after the server answer, so the wait covers both
		// its creation and its showing.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Your account has been created. We have sent a verification link to ben@example.com.",
				((TextView) dialog.findViewById(R.id.tv_verification_message)).getText().toString());
		assertTrue(MobileAppTracker.getInstance().getEvents().contains("registration"));
		dialog.findViewById(R.id.bt_btnOkay).performClick();
		assertTrue(activity.isFinishing());

		// The fields still hold the same email, so the second registration is refused by the
		// server as a duplicate.
		activity.findViewById(R.id.registerButton).performClick();
		waitForToast("This email address is already registered.");
	}

	/**
	 * The forgot-password link sends whatever email is typed at the moment of the click. A known
	 * address gets the confirmation and an unknown one gets the not-found message.
	 */
	@Test
	public void resetPasswordForTheTypedEmail() throws Exception {
		StandIn.app().addAccount("anna@example.com", "pw", "Anna Berg", "");
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(activity, R.id.emailEditText, "anna@example.com");
		activity.findViewById(R.id.forgotPasswordTextView).performClick();
		waitForToast("We have sent a link to reset your password to anna@example.com.");
		type(activity, R.id.emailEditText, "nobody@example.com");
		activity.findViewById(R.id.forgotPasswordTextView).performClick();
		waitForToast("No account found with this email address.");
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Drawer rows as this test uses them: 0 profile, 2 how-to-use, 3 share, 4 about. Row 0 is
	 * built from the adapter with a null convertView to read the name that signIn stored.
	 */
	@Test
	public void drawerRowsOpenTheirScreens() throws Exception {
		signIn();
		FeedActivity activity = startApp();
		ListView drawer = (ListView) activity.findViewById(R.id.drawerListView);
		assertEquals("Demo User", ((TextView) drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.titleTextView)).getText().toString());

		openDrawerRow(activity, 0);
		assertEquals(activity.getString(R.string.str_profile), text(activity, R.id.topTitleTextView));
		assertEquals(activity.getString(R.string.str_edit), text(activity, R.id.rightButton));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rightButton).getVisibility());
		// Back and, on the info screens, the left icon both return to the feed, whose title is the
		// app name.
		activity.onBackPressed();
		idle();
		assertEquals(activity.getString(R.string.app_name), text(activity, R.id.topTitleTextView));

		openDrawerRow(activity, 2);
		assertEquals(activity.getString(R.string.str_how_to_use_text), text(activity, R.id.infoTextView));
		activity.findViewById(R.id.leftIconImageView).performClick();
		idle();
		assertEquals(activity.getString(R.string.app_name), text(activity, R.id.topTitleTextView));
		openDrawerRow(activity, 4);
		assertEquals(activity.getString(R.string.str_about_us_text), text(activity, R.id.infoTextView));
		activity.onBackPressed();
		idle();

		openDrawerRow(activity, 3);
		// Sharing starts a chooser, and the ACTION_SEND intent carrying the store link sits in its
		// EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(activity.getString(R.string.str_store_link), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * All four networks are connected before the app starts, so logout has something to undo. A
	 * new sign-in afterwards shows every tick unticked, so connections do not survive a logout.
	 */
	@Test
	public void logoutDisconnectsAndReturnsToLogin() throws Exception {
		signIn();
		connectFacebook("Demo User");
		connectTwitter("demo_user");
		connectInstagram("demo_user");
		connectYoutube("Demo User");
		FeedActivity activity = startApp();
		assertTrue(activity.isTwitterLogin());
		// Logout is awaited through the LoginActivity it starts. After that, the feed must be
		// finishing and each connection must be off.
		openDrawerRow(activity, 5);
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertFalse(User.getInstace().isLoggedIn());
		assertFalse(TwitterUtility.getInstance().isLogin());
		assertFalse(activity.isInstagramLogin());

		signIn();
		FeedActivity next = startApp();
		openDrawerRow(next, 1);
		for (int tick : new int[] { R.id.facebookTickImageView, R.id.twitterTickImageView, R.id.instagramTickImageView, R.id.youtubeTickImageView }) {
			// getCreatedFromResId tells which drawable resource each ImageView was set from.
			assertEquals(R.drawable.ic_untick, shadowOf(((ImageView) next.findViewById(tick)).getDrawable()).getCreatedFromResId());
		}
	}

	private FeedActivity openProfile() {
		FeedActivity activity = startApp();
		openDrawerRow(activity, 0);
		return activity;
	}

	/**
	 * Edit toggles to Done and back. The name and mobile are checked on the click before any
	 * request, so those toasts are read at once, while the success toast comes after the server
	 * answer.
	 */
	@Test
	public void profileSavesNameAndMobileAndKeepsThemAfterARestart() throws Exception {
		signIn();
		FeedActivity activity = openProfile();
		Button edit = (Button) activity.findViewById(R.id.rightButton);
		edit.performClick();
		assertEquals(activity.getString(R.string.str_done), edit.getText().toString());
		type(activity, R.id.nameEditText, "");
		edit.performClick();
		assertEquals(activity.getString(R.string.str_enter_name), ShadowToast.getTextOfLatestToast());
		type(activity, R.id.nameEditText, "Demo Weber");
		type(activity, R.id.mobileEditText, "+4915112345678");
		edit.performClick();
		// Here a number with 13 digits after the plus is refused, while the 9-digit one below is
		// accepted.
		assertEquals(activity.getString(R.string.str_valid_mobile_number), ShadowToast.getTextOfLatestToast());
		type(activity, R.id.mobileEditText, "+491511234");
		edit.performClick();
		waitForToast("Your profile has been updated.");
		assertEquals("Demo Weber", text(activity, R.id.nameTextView));
		assertEquals(activity.getString(R.string.str_edit), edit.getText().toString());

		// reset on the live instance does not lose the saved profile: a freshly opened profile
		// shows both values.
		User.getInstace().reset();
		FeedActivity restarted = openProfile();
		assertEquals("Demo Weber", text(restarted, R.id.nameTextView));
		assertEquals("+491511234", text(restarted, R.id.mobileTextView));

		// A setter on a reference taken before a reset saves the user, who still loads after a restart.
		User held = User.getInstace();
		held.reset();
		held.setMobile("+491511235");
		forget(User.class);
		assertEquals("Demo Weber", User.getInstace().getName());
		assertEquals("+491511235", User.getInstace().getMobile());
	}

	/**
	 * Item 1 of the language dialog switches to German at once: titles, buttons, labels, drawer
	 * rows, the server's success message and the connection screen. Item 0 switches back to
	 * English.
	 */
	@Test
	public void germanRelabelsTheProfileAndTheDrawerAndTheMessages() throws Exception {
		signIn();
		FeedActivity activity = openProfile();
		activity.findViewById(R.id.languageTextView).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(1);
		idle();
		assertEquals("Profil", text(activity, R.id.topTitleTextView));
		assertEquals("Bearbeiten", text(activity, R.id.rightButton));
		assertEquals("Sprache", text(activity, R.id.languageLabelTextView));
		ListView drawer = (ListView) activity.findViewById(R.id.drawerListView);
		assertEquals("Abmelden", ((TextView) drawer.getAdapter().getView(5, null, drawer).findViewById(R.id.titleTextView)).getText().toString());
		// The first click enters edit mode and the second saves the unchanged fields, which is
		// enough to get the German success toast.
		activity.findViewById(R.id.rightButton).performClick();
		activity.findViewById(R.id.rightButton).performClick();
		waitForToast("Dein Profil wurde aktualisiert.");
		activity.onBackPressed();
		idle();
		openDrawerRow(activity, 1);
		assertEquals("Verbinden", text(activity, R.id.facebookConnectButton));
		activity.onBackPressed();
		idle();
		openDrawerRow(activity, 0);

		activity.findViewById(R.id.languageTextView).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		assertEquals("Profile", text(activity, R.id.topTitleTextView));
	}
}
