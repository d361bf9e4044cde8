/*
 * Runs the main screen: a header bar with title, left icon and right button, a content frame and a
 * drawer menu. Every screen change goes through addFragment, which pushes a FragmentNavigationInfo
 * onto navigationInfos in step with the fragment back stack, and onBackPressed pops both together,
 * so the last entry always describes the visible fragment and drives the header and the meaning of
 * both header buttons. Fragments call back in for the progress dialog, header text, each network's
 * login state and sharing. Logout posts to the server and, on success, clears every network
 * session and returns to LoginActivity.
 */
package com.lanlevia.socialconnect.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlevia.socialconnect.ApplicationSetting;
import com.lanlevia.socialconnect.R;
import com.lanlevia.socialconnect.adapter.DrawerAdapter;
import com.lanlevia.socialconnect.api.ApiList;
import com.lanlevia.socialconnect.api.HttpClientAndGsonHelper;
import com.lanlevia.socialconnect.enums.Tab;
import com.lanlevia.socialconnect.fragment.ComposeFragment;
import com.lanlevia.socialconnect.fragment.FeedFragment;
import com.lanlevia.socialconnect.fragment.InfoFragment;
import com.lanlevia.socialconnect.fragment.ProfileFragment;
import com.lanlevia.socialconnect.fragment.SearchYoutubeFragment;
import com.lanlevia.socialconnect.fragment.SettingFragment;
import com.lanlevia.socialconnect.instagram.InstagramRateLimitHelper;
import com.lanlevia.socialconnect.instagram.InstagramSession;
import com.lanlevia.socialconnect.model.FragmentNavigationInfo;
import com.lanlevia.socialconnect.model.User;
import com.lanlevia.socialconnect.twitter.TwitterUtility;
import com.lanlevia.socialconnect.utility.AnimationUtil;
import com.lanlevia.socialconnect.utility.GenericView;
import com.lanlevia.socialconnect.utility.Utility;
import com.lanlevia.socialconnect.youtube.Youtube;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: a top bar, the current fragment and the drawer. Fragments are shown through
 * addFragment, which keeps them on a back stack with the header that goes with each.
 */
public class FeedActivity extends FragmentActivity {

	private DrawerLayout drawerLayout;
	private ListView drawerListView;
	private ImageView leftIconImageView;
	private TextView titleTextView;
	private Button rightButton;
	private ProgressDialog progressDialog = null;
	/**
	 * Volatile because showProgressDialog and dismissProgressDialog may set it off the UI thread,
	 * and the queued UI runnables must see the latest value.
	 */
	private volatile boolean isProgressbarVisible = false;
	/**
	 * Has no effect inside this class; it is only set and read through its public accessors.
	 */
	private boolean isSettingChanged = false;
	/**
	 * One entry per fragment shown, oldest first, and the last entry is the current screen.
	 * getCurrentTab and the right-button handler read it with no size check, which holds because
	 * onCreate adds the feed entry and onBackPressed never removes the last one.
	 */
	private List<FragmentNavigationInfo> navigationInfos = new ArrayList<FragmentNavigationInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The screen starts again at the feed (addFragment below) with no back stack, so the fragments
		// of a rotated or restored screen are not made again.
		super.onCreate(null);
		View view = getLayoutInflater().inflate(R.layout.activity_feed, null);
		setContentView(view);
		drawerLayout = (DrawerLayout) GenericView.findViewById(view, R.id.drawerLayout);
		drawerListView = (ListView) GenericView.findViewById(view, R.id.drawerListView);
		leftIconImageView = (ImageView) GenericView.findViewById(view, R.id.leftIconImageView);
		titleTextView = (TextView) GenericView.findViewById(view, R.id.topTitleTextView);
		rightButton = (Button) GenericView.findViewById(view, R.id.rightButton);

		updateDrawer();
		drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				drawerLayout.closeDrawer(drawerListView);
				onDrawerItemClick(position);
			}
		});

		leftIconImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// On the feed the left icon is the drawer icon; on every other screen it is the
				// back icon and acts as Back.
				if (getCurrentTab() == Tab.FEED_TAB) {
					drawerLayout.openDrawer(drawerListView);
				} else {
					onBackPressed();
				}
			}
		});

		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The right button's meaning depends on the current tab: search on the feed,
				// upload on compose, save on profile. On any other tab a click does nothing.
				FragmentNavigationInfo current = navigationInfos.get(navigationInfos.size() - 1);
				switch (current.getTab()) {
				case FEED_TAB:
					addFragment(new FragmentNavigationInfo(new SearchYoutubeFragment(), Tab.SEARCH_YOUTUBE_TAB, getResources().getString(R.string.search), View.VISIBLE, View.GONE, R.drawable.ic_back));
					break;
				case COMPOSE_TAB:
					((ComposeFragment) current.getFragment()).upload();
					break;
				case PROFILE_TAB:
					((ProfileFragment) current.getFragment()).updateProfile();
					break;
				default:
					break;
				}
			}
		});

		// Added while navigationInfos is empty, so the feed gets no back stack entry and Back on
		// it leaves the activity.
		addFragment(new FragmentNavigationInfo(new FeedFragment(), Tab.FEED_TAB, getResources().getString(R.string.app_name), View.VISIBLE, View.GONE, R.drawable.ic_drawer));
	}

	@Override
	protected void onPause() {
		// Saved on each pause, before the activity may be stopped or killed.
		InstagramRateLimitHelper.getInstance().saveRateLimitStatus();
		super.onPause();
	}

	/**
	 * Shows the fragment in the content frame and applies its header. Every fragment after the
	 * first goes on the back stack.
	 */
	public void addFragment(FragmentNavigationInfo fragmentNavigationInfo) {
		android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
				.replace(R.id.contentFrameLayout, fragmentNavigationInfo.getFragment());
		// With no back stack entry for the first fragment, popBackStack can return to it but never
		// past it. This matches onBackPressed, which removes entries only while more than one
		// remains.
		if (!navigationInfos.isEmpty()) {
			transaction.addToBackStack(null);
		}
		transaction.commit();
		// commit runs later, but the list and header change at once, before the new fragment's
		// view exists.
		navigationInfos.add(fragmentNavigationInfo);
		applyHeader(fragmentNavigationInfo);
	}

	@Override
	public void onBackPressed() {
		// An open drawer is closed first; otherwise the top screen is popped, and only at the feed
		// does the default Back finish the activity.
		if (drawerLayout.isDrawerOpen(drawerListView)) {
			drawerLayout.closeDrawer(drawerListView);
		} else if (navigationInfos.size() > 1) {
			// The list entry and the back stack entry are removed together, then the header of the
			// new top entry is applied. For example, Back on [feed, profile] leaves [feed] and
			// restores the app name, drawer icon and hidden right button.
			navigationInfos.remove(navigationInfos.size() - 1);
			getSupportFragmentManager().popBackStack();
			applyHeader(navigationInfos.get(navigationInfos.size() - 1));
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * The right button's text is not reset here; it keeps whatever setRightButtonText last set.
	 */
	private void applyHeader(FragmentNavigationInfo fragmentNavigationInfo) {
		titleTextView.setText(fragmentNavigationInfo.getTitleText());
		leftIconImageView.setVisibility(fragmentNavigationInfo.getLeftIconVisibility());
		leftIconImageView.setImageResource(fragmentNavigationInfo.getLeftIconResourceId());
		rightButton.setVisibility(fragmentNavigationInfo.getRightButtonVisibility());
	}

	private Tab getCurrentTab() {
		return navigationInfos.get(navigationInfos.size() - 1).getTab();
	}

	private void onDrawerItemClick(int position) {
		// Positions follow the order of the drawer's items. Positions 3 and 5 share and log out
		// without adding a fragment.
		switch (position) {
		case 0:
			addFragment(new FragmentNavigationInfo(new ProfileFragment(), Tab.PROFILE_TAB, getResources().getString(R.string.str_profile), View.VISIBLE, View.VISIBLE, R.drawable.ic_back));
			break;
		case 1:
			addFragment(new FragmentNavigationInfo(new SettingFragment(), Tab.SETTING_TAB, getResources().getString(R.string.str_sozial_connection), View.VISIBLE, View.GONE, R.drawable.ic_back));
			break;
		case 2:
			addFragment(new FragmentNavigationInfo(new InfoFragment(R.string.str_how_to_use_text), Tab.HOW_TO_USE_TAB, getResources().getString(R.string.str_how_to_use), View.VISIBLE, View.GONE, R.drawable.ic_back));
			break;
		case 3:
			shareText(getResources().getString(R.string.str_store_link), R.string.str_share_this_app);
			break;
		case 4:
			addFragment(new FragmentNavigationInfo(new InfoFragment(R.string.str_about_us_text), Tab.ABOUT_US_TAB, getResources().getString(R.string.str_about_us), View.VISIBLE, View.GONE, R.drawable.ic_back));
			break;
		case 5:
			logout();
			break;
		default:
			break;
		}
	}

	private void logout() {
		// With no connection nothing is sent and the user stays logged in.
		if (Utility.checkInternetAvailable(this)) {
			RequestParams requestParams = new RequestParams();
			requestParams.put("user_id", User.getInstace().getId());
			HttpClientAndGsonHelper.getInstance().getClient().post("https://server.example/sozial_connect" + ApiList.Users.Logout.getUrl(), requestParams, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					showProgressDialog();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					dismissProgressDialog();
					// The networks are disconnected first: their logouts write to the user record
					// that User.logout then removes.
					if (isTwitterLogin()) {
						TwitterUtility.getInstance().logout();
					}
					// Instagram's session and rate-limit data are cleared whether or not an
					// Instagram login is active.
					new InstagramSession(FeedActivity.this).reset();
					InstagramRateLimitHelper.getInstance().logout();
					ApplicationSetting.getInstance().setFacebookSelected(false);
					ApplicationSetting.getInstance().setInstagramSelected(false);
					ApplicationSetting.getInstance().setYoutubeSelected(false);
					User.getInstace().logout();
					// The feed finishes after LoginActivity starts, so Back on the login screen
					// cannot return here.
					startActivity(new Intent(FeedActivity.this, LoginActivity.class));
					finish();
					AnimationUtil.activityExitAnimation(FeedActivity.this);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// On a failed request only the dialog closes; nothing is cleared, so the user
					// stays logged in locally.
					dismissProgressDialog();
				}
			});
		}
	}

	public void setRightButtonText(String text) {
		rightButton.setText(text);
	}

	public void setRightButtonVisibility(int visibility) {
		rightButton.setVisibility(visibility);
	}

	public void updateTopNavigationTitle(String title) {
		titleTextView.setText(title);
	}

	/**
	 * A fresh adapter, so the user's name and the current language show.
	 */
	public void updateDrawer() {
		drawerListView.setAdapter(new DrawerAdapter(this));
	}

	/**
	 * May be called from worker threads: the flag is set at once, the dialog on the UI thread.
	 */
	public void showProgressDialog() {
		isProgressbarVisible = true;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The flag is checked again inside the runnable, so a dismiss called before this
				// runnable runs keeps the dialog from appearing at all.
				if (isProgressbarVisible && !isFinishing()) {
					// One dialog is made lazily and reused for every later show.
					if (progressDialog == null) {
						progressDialog = new ProgressDialog(FeedActivity.this);
						progressDialog.setCancelable(false);
						progressDialog.setMessage(getResources().getString(R.string.str_wait));
					}
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
				}
			}
		});
	}

	public void dismissProgressDialog() {
		isProgressbarVisible = false;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The flag check lets a show called after this dismiss win, so the dialog stays
				// up.
				if (!isProgressbarVisible && progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
	}

	public boolean isProgressbarVisible() {
		return isProgressbarVisible;
	}

	public boolean isFacebookLogin() {
		// A null or empty stored token both count as not logged in to Facebook.
		return User.getInstace().getFacebook_token() != null && !User.getInstace().getFacebook_token().isEmpty();
	}

	public boolean isTwitterLogin() {
		return TwitterUtility.getInstance().isLogin();
	}

	public boolean isInstagramLogin() {
		// A new InstagramSession is built on each call, so the answer always comes from its
		// isActive.
		return new InstagramSession(this).isActive();
	}

	public boolean isYoutubeLogin() {
		return Youtube.getInstance().isLogin();
	}

	public boolean isSettingChanged() {
		return isSettingChanged;
	}

	public void setIsSettingChanged(boolean isSettingChanged) {
		this.isSettingChanged = isSettingChanged;
	}

	/**
	 * Shares a Facebook post's link through the apps that take text.
	 */
	public void shareFbPost(String link) {
		shareText(link, R.string.str_share_post);
	}

	private void shareText(String text, int chooserTitleId) {
		// createChooser makes the system show its app picker with the given title each time
		// instead of using a remembered default app.
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(shareIntent, getResources().getString(chooserTitleId)));
	}
}
