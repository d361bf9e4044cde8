/*
 * Holds one image attachment of a post, with its media. Equality and hash both come from the
 * media's src, so hash-based collections and contains treat two attachments with the same image as
 * one.
 */
package com.lanlevia.socialconnect.facebook;

/**
 * One image attachment of a post.
 */
public class FBAttachment {

	private String description;
	private String title;
	private String type;
	private FBMedia media;

	public void setDescription(String description) {
		this.description = description;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	public FBMedia getMedia() {
		return media;
	}

	public void setMedia(FBMedia media) {
		this.media = media;
	}

	/**
	 * Two attachments are equal when their media src match, so the same image found again among
	 * the sub attachments is not listed twice. A missing media or src equals only another missing
	 * one.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof FBAttachment)) {
			return false;
		}
		String src = mediaSrc();
		String otherSrc = ((FBAttachment) obj).mediaSrc();
		return src == null ? otherSrc == null : src.equals(otherSrc);
	}

	@Override
	public int hashCode() {
		// Hashes the same src that equals compares, and gives 0 when it is missing, so equal
		// attachments always share a hash and a HashSet keeps only one of them.
		String src = mediaSrc();
		return src == null ? 0 : src.hashCode();
	}

	private String mediaSrc() {
		// Guards against a null media, so equals and hashCode never throw for an attachment whose
		// media was not set.
		return media == null ? null : media.getSrc();
	}

}
