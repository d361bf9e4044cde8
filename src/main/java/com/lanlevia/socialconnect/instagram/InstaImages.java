package com.lanlevia.socialconnect.instagram;

/**
 * This class is merely POJO representation of Instagram resolution images
 * 
 * 
 */
public class InstaImages {

	/** The low_resolution. */
	private InstaLowResolution low_resolution;
	
	/** The thumbnail. */
	private InstaThumbnail thumbnail;
	
	/** The standard_resolution. */
	private InstaStandardResolution standard_resolution;

	/**
	 * Gets the low_resolution.
	 * 
	 * @return the low_resolution
	 */
	public InstaLowResolution getLow_resolution() {
		// Returns null until setLow_resolution is called; this class creates no default for any of
		// its three images.
		return low_resolution;
	}

	/**
	 * Sets the low_resolution.
	 * 
	 * @param low_resolution
	 *            the low_resolution to set
	 */
	public void setLow_resolution(InstaLowResolution low_resolution) {
		this.low_resolution = low_resolution;
	}

	/**
	 * Gets the thumbnail.
	 * 
	 * @return the thumbnail
	 */
	public InstaThumbnail getThumbnail() {
		// Null until setThumbnail is called.
		return thumbnail;
	}

	/**
	 * Sets the thumbnail.
	 * 
	 * @param thumbnail
	 *            the thumbnail to set
	 */
	public void setThumbnail(InstaThumbnail thumbnail) {
		this.thumbnail = thumbnail;
	}

	/**
	 * Gets the standard_resolution.
	 * 
	 * @return the standard_resolution
	 */
	public InstaStandardResolution getStandard_resolution() {
		// Null until setStandard_resolution is called; callers should check before reading image
		// details.
		return standard_resolution;
	}

	/**
	 * Sets the standard_resolution.
	 * 
	 * @param standard_resolution
	 *            the standard_resolution to set
	 */
	public void setStandard_resolution(
			InstaStandardResolution standard_resolution) {
		this.standard_resolution = standard_resolution;
	}

	
}
