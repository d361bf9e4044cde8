// Stand-in for the image chooser library's API, written from this app's calls (ComposeFragment).
package com.kbeanie.imagechooser.api;

/**
 * Receives the result of an ImageChooserManager.
 */
public interface ImageChooserListener {

	/**
	 * Called when the image is in the folder and measured.
	 *
	 * @param image the chosen image
	 */
	void onImageChosen(ChosenImage image);

	/**
	 * Called when the image cannot be taken.
	 *
	 * @param reason why
	 */
	void onError(String reason);
}
