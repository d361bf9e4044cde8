package com.lanlevia.socialconnect.instagram;

import android.os.Handler;
import android.os.Message;

import com.lanlevia.socialconnect.BaseApplication;
import com.lanlevia.socialconnect.R;
import com.lanlevia.socialconnect.api.HttpClientAndGsonHelper;
import com.lanlevia.socialconnect.api.RequestCode;
import com.lanlevia.socialconnect.utility.PrefHelper;
import com.lanlevia.socialconnect.utility.ToastHelper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Helper class for checking rate limit for Instagram API
 * 
 */
public class InstagramRateLimitHelper {

	/**
	 * Preference key for the JSON list of entries, so counts survive a restart.
	 */
	private static final String KEY_INSTAGRAM_RATE_LIMIT_STATUS = "key_instagram_rate_limit_status";
	/** The instagram rate limit helper. */
	private static InstagramRateLimitHelper instagramRateLimitHelper = null;

	/** The instagram rate limits. */
	private  List<InstagramRateLimit> instagramRateLimits = null;

	/**
	 * Instantiates a new instagram rate limit helper.
	 */
	private InstagramRateLimitHelper() {
		// Restores saved entries if present; otherwise counting starts from an empty list.
		if (PrefHelper.getString(KEY_INSTAGRAM_RATE_LIMIT_STATUS, null) != null) {
			Type type = new TypeToken<List<InstagramRateLimit>>() {
			}.getType();
			instagramRateLimits = HttpClientAndGsonHelper.getInstance().getGson().fromJson(PrefHelper.getString(KEY_INSTAGRAM_RATE_LIMIT_STATUS, null), type);
		} else {
			instagramRateLimits = new ArrayList<InstagramRateLimit>();
		}
	}

	/**
	 * Gets the single instance of InstagramRateLimitHelper.
	 * 
	 * @return single instance of InstagramRateLimitHelper
	 */
	public static InstagramRateLimitHelper getInstance() {
		// The first call builds rateLimitHandler on the calling thread's Looper, so that thread
		// must have one, usually the main thread.
		if (instagramRateLimitHelper == null) {
			instagramRateLimitHelper = new InstagramRateLimitHelper();
		}
		return instagramRateLimitHelper;
	}

	/**
	 * Checks whether a request is still allowed within the hourly rate limit.
	 * 
	 * @param reqCode
	 *            the req code
	 * @return true, if the request may be performed
	 */
	public boolean checkRateLimit(RequestCode reqCode) {
		// Stays true when no entry exists yet, so an action's first request is never blocked;
		// updateInstagramRateLimit creates its entry on success.
		boolean updateLike = true;
		int index = isRateLimiContain(reqCode);
		if (index != -1) {
			long startTime = instagramRateLimits.get(index).getStartTime();
			// After a full hour the window restarts now with count 0, and the request is allowed.
			// The count is not raised here.
			if ((Calendar.getInstance().getTimeInMillis() - startTime) >= 3600 * 1000) {

				instagramRateLimits.get(index).setStartTime(Calendar.getInstance().getTimeInMillis());
				instagramRateLimits.get(index).setCurrentRateCount(0);

			} else {
				// Allowed while the count is below the limit, e.g. 29 of 30 likes passes and 30
				// blocks.
				if (instagramRateLimits.get(index).getCurrentRateCount() < instagramRateLimits.get(index).getInstagramRateLimitEnum().getLimit()) {
				} else {
					long currentTime = Calendar.getInstance().getTimeInMillis() - startTime;

					// E.g. 2,700,000 ms elapsed gives 3600 - 2700 = 900 s, shown as 15 minutes.
					// Integer division rounds down, so under a minute left shows 0.
					long remainingSeconds = 3600 - (currentTime / 1000);
					int remainingMinute = (int) (remainingSeconds / 60);
					updateLike = false;
					// The toast is posted through the handler, so this check may run on a thread
					// other than the handler's.
					rateLimitHandler.sendMessage(rateLimitHandler.obtainMessage(0, 0, 0, BaseApplication.appContext.getResources().getString(R.string.str_requests_limit_finish) + remainingMinute + BaseApplication.appContext.getResources().getString(R.string.str_minute)));

				}
			}
		}
		return updateLike;
	}

	/**
	 * Helper handler to display a toast notification for rate count exceeded
	 */
	private Handler rateLimitHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			ToastHelper.displayInfo((String) msg.obj);
		}
	};

	/**
	 * Update instagram rate limit.
	 * 
	 * @param reqCode
	 *            the req code
	 */
	public void updateInstagramRateLimit(RequestCode reqCode) {
		int index = isRateLimiContain(reqCode);
		if (index != -1) {
			// Only the count rises; the window start stays the same.
			instagramRateLimits.get(index).setCurrentRateCount(instagramRateLimits.get(index).getCurrentRateCount() + 1);
		} else {

			// The first success for this action starts its hour now with count 1.
			InstagramRateLimit instagramRateLimit = new InstagramRateLimit();
			instagramRateLimit.setCurrentRateCount(1);
			instagramRateLimit.setInstagramRateLimitEnum(getInstagramRateLimiEnumFromRequestCode(reqCode));
			instagramRateLimit.setStartTime(Calendar.getInstance().getTimeInMillis());
			instagramRateLimits.add(instagramRateLimit);
		}

	}

	/**
	 * Checks if is rate limiter contain.
	 * 
	 * @param reqCode
	 *            the req code
	 * @return the int
	 */
	private int isRateLimiContain(RequestCode reqCode) {
		// Returns the index of the entry for reqCode's action, or -1 if there is none.
		InstagramRateLimitEnum requestLimit = getInstagramRateLimiEnumFromRequestCode(reqCode);

		int index = -1;
		for (int i = 0; i < instagramRateLimits.size(); i++) {
			if (instagramRateLimits.get(i).getInstagramRateLimitEnum() == requestLimit) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Gets the instagram rate limi enum from request code.
	 * 
	 * @param reqCode
	 *            the req code
	 * @return the instagram rate limi enum from request code
	 */
	private InstagramRateLimitEnum getInstagramRateLimiEnumFromRequestCode(RequestCode reqCode) {
		// Only POST_INSTAGRAM_COMMENT and CREATE_LIKE_FEED have limits; every other code yields
		// null.
		InstagramRateLimitEnum instagramRateLimitEnum = null;
		switch (reqCode) {
		case POST_INSTAGRAM_COMMENT:
			instagramRateLimitEnum = InstagramRateLimitEnum.COMMENTS;
			break;
		case CREATE_LIKE_FEED:
			instagramRateLimitEnum = InstagramRateLimitEnum.LIKES;
			break;
		default:
			break;
		}

		return instagramRateLimitEnum;

	}
	
	public void saveRateLimitStatus(){
		// An empty list is not written, so any earlier saved value stays in preferences.
		if(!instagramRateLimits.isEmpty()){
			PrefHelper.setString(KEY_INSTAGRAM_RATE_LIMIT_STATUS, HttpClientAndGsonHelper.getInstance().getGson().toJson(instagramRateLimits));
		}
	}
	
	public void logout(){
		// Clears both the saved copy and the in-memory list, so every limit starts afresh.
		PrefHelper.setString(KEY_INSTAGRAM_RATE_LIMIT_STATUS, null);
		instagramRateLimits.clear();
	}
}
