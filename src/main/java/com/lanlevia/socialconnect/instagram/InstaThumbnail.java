package com.lanlevia.socialconnect.instagram;

/**
 * This class is merely POJO representation of Instagram thumbnail image. The app reads only the
 * standard resolution, so no field of this one is kept.
 * 
 * 
 */
public class InstaThumbnail {

}
