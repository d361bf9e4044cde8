package com.lanlevia.socialconnect.instagram;

/**
 * This class is merely POJO representation of Instagram low resolution image or video. The app reads only the
 * standard resolution, so no field of this one is kept.
 * 
 * 
 */
public class InstaLowResolution {

}
