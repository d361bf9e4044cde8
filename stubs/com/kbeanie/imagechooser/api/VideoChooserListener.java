// Stand-in for the image chooser library's API, written from this app's calls (ComposeFragment).
package com.kbeanie.imagechooser.api;

/**
 * Receives the result of a VideoChooserManager.
 */
public interface VideoChooserListener {

	/**
	 * Called when the video is in the folder and its preview image is written.
	 *
	 * @param video the chosen video
	 */
	void onVideoChosen(ChosenVideo video);

	/**
	 * Called when the video cannot be taken.
	 *
	 * @param reason why
	 */
	void onError(String reason);
}
