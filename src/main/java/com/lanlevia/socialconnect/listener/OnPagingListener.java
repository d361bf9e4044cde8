package com.lanlevia.socialconnect.listener;

/**
 * Interface for paging fragment and listener to show next page.
 *
 */

public interface OnPagingListener {
	/**
	 * Called when the next page should be shown.
	 */
	void onNextPage();
}
