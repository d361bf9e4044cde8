package com.lanlevia.socialconnect.instagram;

/**
 * This class is merely POJO representation of Instagram resolution videos
 * 
 * 
 */
public class InstaVideos {

	/** The low_resolution. */
	private InstaLowResolution low_resolution;
	
	/** The standard_resolution. */
	private InstaStandardResolution standard_resolution;

	/**
	 * Gets the low_resolution.
	 * 
	 * @return the low_resolution
	 */
	public InstaLowResolution getLow_resolution() {
		// Null until set. Unlike InstaImages, videos carry no thumbnail.
		return low_resolution;
	}

	/**
	 * Sets the low_resolution.
	 * 
	 * @param low_resolution
	 *            the new low_resolution
	 */
	public void setLow_resolution(InstaLowResolution low_resolution) {
		this.low_resolution = low_resolution;
	}

	/**
	 * Gets the standard_resolution.
	 * 
	 * @return the standard_resolution
	 */
	public InstaStandardResolution getStandard_resolution() {
		// Null until setStandard_resolution is called.
		return standard_resolution;
	}

	/**
	 * Sets the standard_resolution.
	 * 
	 * @param standard_resolution
	 *            the new standard_resolution
	 */
	public void setStandard_resolution(
			InstaStandardResolution standard_resolution) {
		this.standard_resolution = standard_resolution;
	}

	

}
