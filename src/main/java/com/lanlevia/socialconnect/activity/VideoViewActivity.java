/*
 * Plays the video from the key_video_url extra in a VideoView built in code, with a
 * MediaController for play, pause and seeking, and starts playback as soon as the activity is
 * created.
 */
package com.lanlevia.socialconnect.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video at key_video_url, with the standard controls.
 */
public class VideoViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("key_video_url")));
		videoView.start();
	}
}
