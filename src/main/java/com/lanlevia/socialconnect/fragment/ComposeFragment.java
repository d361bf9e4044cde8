/*
 * Lets the user write a message, attach an image or video through the imagechooser library, tick
 * Facebook and/or Twitter, and upload the post. onActivityCreated binds the views, measures the
 * preview width and builds the media dialog. A dialog choice creates a chooser manager and records
 * chooserType and filePath. onActivityResult hands the result to that manager, whose callbacks
 * fill the preview and set originalPath. upload() reads originalPath, chooserType and the two tick
 * flags, and then starts worker threads, which reach the UI only through runOnUiThread. When a
 * post completes, reset() clears all of that shared state.
 */
package com.lanlevia.socialconnect.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanlevia.socialconnect.R;
import com.lanlevia.socialconnect.activity.FeedActivity;
import com.lanlevia.socialconnect.mobileAppTracker.MobileAppTrackerHelper;
import com.lanlevia.socialconnect.model.User;
import com.lanlevia.socialconnect.twitter.TwitterUtility;
import com.lanlevia.socialconnect.utility.GenericView;
import com.lanlevia.socialconnect.utility.ToastHelper;
import com.lanlevia.socialconnect.utility.Utility;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ChosenVideo;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.kbeanie.imagechooser.api.VideoChooserListener;
import com.kbeanie.imagechooser.api.VideoChooserManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

import twitter4j.StatusUpdate;

/**
 * Fragment to compose tweet or upload post on facebook or twitter. 
 *
 */
public class ComposeFragment extends Fragment implements ImageChooserListener, VideoChooserListener {
	
	/** The post image view */
	private ImageView postImageView;
	
	/** The message edit text. */
	private EditText messageEditText;
	
	/** The fb relative layout. */
	private RelativeLayout fbRelativeLayout;
	
	/** The twitter relative layout. */
	private RelativeLayout twitterRelativeLayout;
	
	/** The fb tick image view. */
	private ImageView fbTickImageView;
	
	/** The twitter tick image view. */
	private ImageView twitterTickImageView;
	
	/** The pick relative layout. */
	private RelativeLayout pickRelativeLayout;
	
	/** The media content relative layout. */
	private RelativeLayout mediaContentRelativeLayout;
	
	/** The fragment activity; the upload threads use it, as getActivity() is null once the screen is left. */
	private FeedActivity fragmentActivity;
	
	/** The view width. */
	private int viewWidth = 0;
	
	/** The is fb selected. */
	private boolean isFbSelected = false;
	
	/** The is twitter selected. */
	private boolean isTwitterSelected = false;
	
	/** The progress dialog. */
	private ProgressDialog progressDialog = null;
	
	/** The alert dialog builder. */
	private AlertDialog.Builder alertDialogBuilder = null;
	
	/** The image chooser manager. */
	private ImageChooserManager imageChooserManager;
	
	/** The video chooser manager. */
	private VideoChooserManager videoChooserManager;
	
	/** The file path returned by the chooser, used to reinitialize it. */
	private String filePath;
	
	/** The chooser type, -1 when nothing is selected. */
	private int chooserType = -1;
	
	/** The original path of image or video. */
	private String originalPath = null;
	
	private int videoSizeLimit = 1073741824;
	private int videoDurationLimit = 20000;
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		
		View view = inflater.inflate(R.layout.fragment_compose, container,false);
		return view;
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast requires the host activity to be a FeedActivity; it also gives the worker
		// threads a reference that stays set after the fragment detaches.
		fragmentActivity = (FeedActivity) getActivity();
		postImageView = (ImageView) GenericView.findViewById(getView(), R.id.iv_img_post);
		messageEditText = (EditText) GenericView.findViewById(getView(), R.id.messageEditText);
		fbRelativeLayout = (RelativeLayout) GenericView.findViewById(getView(), R.id.fbRelativeLayout);
		twitterRelativeLayout = (RelativeLayout) GenericView.findViewById(getView(), R.id.twitterRelativeLayout);
		fbTickImageView = (ImageView) GenericView.findViewById(getView(), R.id.iv_facebook_tick);
		twitterTickImageView = (ImageView) GenericView.findViewById(getView(), R.id.iv_twitter_tick);
		pickRelativeLayout = (RelativeLayout) GenericView.findViewById(getView(), R.id.pickRelativeLayout);
		mediaContentRelativeLayout = (RelativeLayout) GenericView.findViewById(getView(), R.id.mediaContentRelativeLayout);
		
		// listeners
		pickRelativeLayout.setOnClickListener(clickListener);
		// All three tappable areas share one listener, which switches on the view id. The field is
		// initialised at construction, so it is non-null by the time it is set here.
		fbRelativeLayout.setOnClickListener(clickListener);
		twitterRelativeLayout.setOnClickListener(clickListener);
		
		
		// Sets the host activity's right-hand button to the post label.
		fragmentActivity.setRightButtonText(getResources().getString(R.string.str_post));
		
		// The width is not known yet at this point; it is filled in after the first layout pass.
		getViewWidth();
		prepareDialog();
		
	}
	
	/**
	 * Stores the width of the media content layout once it has been laid out.
	 */
	private void getViewWidth() {
		ViewTreeObserver vto = mediaContentRelativeLayout.getViewTreeObserver();
		// Before that layout pass runs, viewWidth stays 0, so a preview sized from it would have
		// zero width and height.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressLint("NewApi")
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// The listener removes itself after the first callback, so viewWidth holds the
				// first measured width only.
				viewWidth = mediaContentRelativeLayout.getWidth();
				ViewTreeObserver obs = mediaContentRelativeLayout.getViewTreeObserver();

				// removeOnGlobalLayoutListener exists from API 16 (Jelly Bean); older devices use
				// the deprecated spelling of the same call.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					obs.removeOnGlobalLayoutListener(this);
				}
				else {
					obs.removeGlobalOnLayoutListener(this);
				}
			}
		});

	}
	
	/**
	 * Uploads the composed post to the selected networks.
	 *
	 */
	public void upload() {

		// Media takes priority: whenever originalPath is set, the post goes out as a photo or
		// video, with the message as its caption.
		if(originalPath != null) {

			// Codes 294 and 291 are the ones prepareDialog assigns to its two image choosers. For
			// these, Facebook goes first, and its thread chains the tweet when Twitter is also
			// ticked.
			if(chooserType == 294
					|| chooserType == 291) {

				if(isFbSelected) { 
					uploadImageOnFB("me/photos"); 
				}
				else if(isTwitterSelected) {
					uploadTweet();
				}

			}
			else if(chooserType == 292
					|| chooserType == 295) {

				// For the video codes 292 and 295, only Facebook is used. onVideoChosen clears the
				// Twitter tick and the Twitter toggle stays locked.
				if(isFbSelected) { uploadVideo(); }
			}

		}
		else if(!messageEditText.getText().toString().trim().isEmpty()){

			// Text-only post: it needs a message that is not blank after trim, and it goes to the
			// feed path instead of photos. A blank message with no media does nothing.
			if(isFbSelected) { 
				uploadImageOnFB("me/feed"); 
			}
			else if(isTwitterSelected) {
				uploadTweet();
			}
		}
	}
	
	/**
	 * Upload image or text post on facebook.
	 *
	 * @param tag the graph path, photos or feed
	 */
	private void uploadImageOnFB(final String tag) {
		// Runs on a new thread because the HTTP call blocks; every UI change goes through the
		// helpers that post to the UI thread.
		new Thread() {
			@Override
			public void run() {

				showProgressDialog(fragmentActivity.getResources().getString(R.string.str_please_wait_uploading_feed_on_facebook));
				// Set only when the answer says the post was made.
				boolean posted = false;
				try {
					StringBuilder stringBuilder = new StringBuilder();

					HttpClient httpClient = new DefaultHttpClient();
					// The tag is appended to the versioned Graph URL, so "me/photos" posts an
					// image and "me/feed" posts text.
					HttpPost postRequest = new HttpPost("https://graph.facebook.com/v2.2/" + tag);
					MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

					// The picture part is added only when media is attached; the message and token
					// parts are always sent.
					if(originalPath != null) {

						FileBody bin = new FileBody(new File(originalPath));
						reqEntity.addPart("picture",bin); 
					}
					reqEntity.addPart("message", new StringBody(messageEditText.getText().toString().trim()));
					reqEntity.addPart("access_token", new StringBody(User.getInstace()
							.getFacebook_token()));
					postRequest.setEntity(reqEntity); 

					// Any IOException from here on skips the status check, so posted stays false
					// and the draft is kept.
					HttpResponse response = httpClient.execute(postRequest);

					BufferedReader reader = new BufferedReader(
							new InputStreamReader(response.getEntity().getContent(), "UTF-8"));

					String sResponse;

					while ((sResponse = reader.readLine()) != null) 
					{
						stringBuilder = stringBuilder.append(sResponse);
					}
					reader.close();
					// The whole body is read before the status is checked; it is collected into
					// stringBuilder and not otherwise used.
					httpClient.getConnectionManager().shutdown();
					// A refused post (an expired token, say) comes back with an error status.
					posted = response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
					showToast(fragmentActivity.getResources().getString(posted ? R.string.str_upload_feed_on_facebook_successfully
							: R.string.str_upload_feed_on_facebook_not_successfully));

				}
				catch (UnsupportedEncodingException e) {
					showToast(fragmentActivity.getResources().getString(R.string.str_upload_feed_on_facebook_not_successfully));
					e.printStackTrace();
				}
				catch (ClientProtocolException e) {
					showToast(fragmentActivity.getResources().getString(R.string.str_upload_feed_on_facebook_not_successfully));
					e.printStackTrace();
				}
				catch (IOException e) {
					showToast(fragmentActivity.getResources().getString(R.string.str_upload_feed_on_facebook_not_successfully));
					e.printStackTrace();
				}
				stopProgressDialog();
				
				// The tweet is chained whether or not Facebook succeeded. The dismiss queued just
				// above runs first on the UI thread, and then the dialog is shown again with the
				// Twitter title.
				if(isTwitterSelected) {
					showProgressDialog(fragmentActivity.getResources().getString(R.string.str_please_wait_uploading_tweet_on_twitter));
					uploadTweet();
				}
				else if (posted) {
					
					// The tracker post and reset run here only when no tweet follows and the post
					// was made; otherwise uploadTweet does them, so the draft survives until the
					// last network is done.
					MobileAppTrackerHelper.getInstance().post();
					reset();
				}
			}
		}.start();
	}
	
	/**
	 * Upload video on facebook.
	 */
	private void uploadVideo() {
		// Same request pattern as uploadImageOnFB, but it posts to the separate graph-video host
		// with the file in a source part.
		new Thread() {

			@Override
			public void run() {
				showProgressDialog(fragmentActivity.getResources().getString(R.string.str_please_wait_uploading_video_on_facebook));
				boolean posted = false;
				try {
					StringBuilder stringBuilder = new StringBuilder();

					HttpClient httpClient = new DefaultHttpClient();
					HttpPost postRequest = new HttpPost("https://graph-video.facebook.com/me/videos");

					// upload() calls this only when originalPath is set, so the file part always
					// has a path.
					FileBody bin = new FileBody(new File(originalPath));
					MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					reqEntity.addPart("source",bin);
					// The trimmed message is sent as both the description and the title of the
					// video.
					reqEntity.addPart("description", new StringBody(messageEditText.getText().toString().trim()));
					reqEntity.addPart("title", new StringBody(messageEditText.getText().toString().trim()));
					reqEntity.addPart("access_token", new StringBody(User.getInstace()
							.getFacebook_token()));

					postRequest.setEntity(reqEntity);

					HttpResponse response = httpClient.execute(postRequest);

					BufferedReader reader = new 
							BufferedReader(
									new InputStreamReader(
											response.getEntity().getContent(), "UTF-8"));

					String sResponse;

					while ((sResponse = reader.readLine()) != null) 
					{
						stringBuilder = stringBuilder.append(sResponse);
					}
					reader.close();
					httpClient.getConnectionManager().shutdown();
					posted = response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
					showToast(fragmentActivity.getResources().getString(posted ? R.string.str_upload_video_on_facebook_successfully
							: R.string.str_upload_video_on_facebook_not_successfully));

				}
				catch (UnsupportedEncodingException e) {
					showToast(fragmentActivity.getResources().getString(R.string.str_upload_video_on_facebook_not_successfully));
					e.printStackTrace();
				}
				catch (ClientProtocolException e) {
					showToast(fragmentActivity.getResources().getString(R.string.str_upload_video_on_facebook_not_successfully));
					e.printStackTrace();
				}
				catch (IOException e) {
					showToast(fragmentActivity.getResources().getString(R.string.str_upload_video_on_facebook_not_successfully));
					e.printStackTrace();
				}
				// Reset runs only after the upload was made, so a failed video draft stays.
				if (posted) {
					reset();
				}
				stopProgressDialog();
			}
		}.start();
	}
	
	/**
	 * get the bytes of file.
	 *
	 * @param inputStream - input stream of file
	 * @return byte array, or null if reading fails
	 */
	public byte[] getBytes(InputStream inputStream) {
		try {
			// The loop reads at most 1024 bytes per call until read returns -1. For example, a
			// 2500-byte stream might arrive as 1024, 1024 and 452 bytes.
			ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];
			int len = 0;
			while ((len = inputStream.read(buffer)) != -1) {
				byteBuffer.write(buffer, 0, len);
			}
			// The input stream is not closed here; that stays with the caller.
			return byteBuffer.toByteArray();
		} catch (IOException e) {
		    e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Upload tweet.
	 */
	private void uploadTweet() {
		new Thread() {
			@Override
			public void run() {
				try {
					
					// The tweet text is the trimmed message; for a photo tweet it may be empty,
					// because upload() checks for blank text only when no media is attached.
					StatusUpdate statusUpdate = new StatusUpdate(messageEditText.getText().toString().trim());
					
					
					// The file path is passed as the media name along with an open stream of the
					// same file.
					if(originalPath != null) {
						InputStream iStream =  new FileInputStream(originalPath);
						statusUpdate.setMedia(originalPath, iStream);
					}
					// When upload() calls this directly for Twitter only, no progress dialog was
					// shown. stopProgressDialog checks isShowing, so its calls are harmless in
					// that case.
					TwitterUtility.getInstance().updateStatus(statusUpdate);
					showToast(fragmentActivity.getResources().getString(R.string.str_upload_tweet_on_twitter_successfully));
					stopProgressDialog();
					
					// Tracking and reset happen only after the status update returns without
					// throwing; on failure the error toast is shown and the dialog closed.
					MobileAppTrackerHelper.getInstance().post();
					reset();
				}
				catch (FileNotFoundException e) {
					showToast(fragmentActivity.getResources().getString(R.string.str_upload_tweet_on_twitter_not_successfully));
					stopProgressDialog();
					e.printStackTrace();
				}
				catch (Exception e) {
					showToast(fragmentActivity.getResources().getString(R.string.str_upload_tweet_on_twitter_not_successfully));
					stopProgressDialog();
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Show progress dialog.
	 *
	 * @param title - title of the progress dialog
	 */
	private void showProgressDialog(final String title) {
		// The dialog can be touched only on the UI thread, so the worker threads post this work
		// through the activity.
		fragmentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The dialog is created once and then reused for every later upload.
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(fragmentActivity);
					progressDialog.setTitle(title);
					progressDialog.setCanceledOnTouchOutside(false);
				}
				// If the dialog is already showing, only its title changes. This lets a chained
				// Facebook-then-Twitter upload retitle one dialog instead of opening a second one.
				if (progressDialog.isShowing()) {
					progressDialog.setTitle(title);

				}
				else {
					progressDialog.setTitle(title);
					progressDialog.show();
				}
			}
		});

	}
	
	/**
	 * Stop progress dialog.
	 */
	private void stopProgressDialog() {
		fragmentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * Prepare dialog.
	 */
	private void prepareDialog() {
		// The builder is built once; each tap on the pick area calls show(), which creates a new
		// dialog from it.
		alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setTitle(R.string.app_name)
		.setItems(R.array.media_option, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The item index follows the order of R.array.media_option. Options 0 and 2 are
				// image choosers with codes 294 and 291, options 1 and 3 are video choosers with
				// codes 292 and 295, and option 4 clears the draft.
				switch (which) {
				case 0:
					Utility.checkDirs();
					// chooserType is set before the chooser opens, so the Twitter toggle rule
					// applies even if the pick is later cancelled.
					chooserType = 294;
					imageChooserManager = new ImageChooserManager(ComposeFragment.this, 294, "SocialConnect" + File.separator + "Upload/Images", true);
					imageChooserManager.setImageChooserListener(ComposeFragment.this);
					try {
						// The path returned by choose() is kept so reinitializeImageChooser can
						// rebuild the manager if it is lost before the result arrives.
						filePath = imageChooserManager.choose();

					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1:
					Utility.checkDirs();
					chooserType = 292;
					videoChooserManager = new VideoChooserManager(ComposeFragment.this, 292, "SocialConnect" + File.separator + "Upload/Video");
					videoChooserManager.setVideoChooserListener(ComposeFragment.this);
					try {
						filePath = videoChooserManager.choose();
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 2:
					Utility.checkDirs();
					chooserType= 291;
					imageChooserManager = new ImageChooserManager(ComposeFragment.this, 291, "SocialConnect" + File.separator + "Upload/Images", true);
					imageChooserManager.setImageChooserListener(ComposeFragment.this);
					try {
						filePath = imageChooserManager.choose();
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 3:
					chooserType = 295;
					videoChooserManager = new VideoChooserManager(ComposeFragment.this, 295,"SocialConnect"+File.separator+"Upload/Video");
					videoChooserManager.setVideoChooserListener(ComposeFragment.this);
					try {
						filePath = videoChooserManager.choose();
						
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				case 4:
					// Option 4 clears the attached media, the text and both ticks.
					reset();
					break;

				default:
					break;
				}
			}
		});
	}
	
	/**
	 * This method get called if image pick from gallery or take photo from camera
	 */
	@Override
	public void onImageChosen(final ChosenImage image) {

		// Posted to the UI thread because it changes views.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Scales the preview to the measured width and keeps the media's aspect ratio with
				// integer maths. For example, viewWidth 720 with a 1080×1920 (width × height)
				// image gives 720*1920/1080 = 1280.
				int new_height = (viewWidth*Integer.parseInt(image.getMediaHeight())) / Integer.parseInt(image.getMediaWidth()); 
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						viewWidth, new_height );
				
				postImageView.setLayoutParams(layoutParams);
				// The preview shows the thumbnail file, while the upload uses the original file.
				postImageView.setImageURI(Uri.parse(new File(image.getFileThumbnail()).toString()));		
				messageEditText.setHint(getResources().getString(R.string.str_photo));
				// Setting originalPath is what makes upload() treat the post as media instead of
				// text.
				originalPath = image.getFilePathOriginal();
			}
		});

	}
	
	/* (non-Javadoc)
	 * @see com.kbeanie.imagechooser.api.ImageChooserListener#onError(java.lang.String)
	 */
	@Override
	public void onError(final String reason) {

		if (reason != null) {
			getActivity().runOnUiThread(new Runnable() {		
				@Override
				public void run() {
					ToastHelper.displayInfo(reason);
				}
			});
		}
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only successful results with one of the four chooser codes are handled; any other result
		// goes straight to super.
		if (resultCode == Activity.RESULT_OK
				&& (requestCode == 291 || requestCode == 294)) {
			// If the manager field is null, it is rebuilt from chooserType and filePath before the
			// result is submitted.
			if (imageChooserManager == null) {
				reinitializeImageChooser();
			}
			imageChooserManager.submit(requestCode, data);
		} else if (resultCode == Activity.RESULT_OK
				&& (requestCode == 292 || requestCode == 295)){
			if (videoChooserManager == null) {
				reinitializeVideoChooser();
			}
			videoChooserManager.submit(requestCode, data);
		}

		// super is called for every result, including the ones handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Recreates the image chooser if it was lost.
	 */
	private void reinitializeImageChooser() {

		// Uses the stored chooserType as the request code, so it must still hold the code that
		// started the chooser.
		imageChooserManager = new ImageChooserManager(this, chooserType,
				"Alltogether", true);
		imageChooserManager.setImageChooserListener(this);
		imageChooserManager.reinitialize(filePath);
	}
	
	/**
	 * Recreates the video chooser if it was lost.
	 */
	private void reinitializeVideoChooser() {

		videoChooserManager = new VideoChooserManager(this, chooserType,
				"Alltogether", true);
		videoChooserManager.setVideoChooserListener(this);
		videoChooserManager.reinitialize(filePath);
	}

	/* (non-Javadoc)
	 * @see com.kbeanie.imagechooser.api.VideoChooserListener#onVideoChosen(com.kbeanie.imagechooser.api.ChosenVideo)
	 */
	@Override
	public void onVideoChosen(final ChosenVideo video) {

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Same aspect-ratio sizing as onImageChosen, here using the video's preview image
				// dimensions.
				int new_height = (viewWidth*Integer.parseInt(video.getMediaHeight())) / Integer.parseInt(video.getMediaWidth()); 
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						viewWidth, new_height );
				postImageView.setLayoutParams(layoutParams);
				postImageView.setImageURI(Uri.parse(new File(video.getVideoPreviewImage()).toString()));		
				messageEditText.setHint(getResources().getString(R.string.str_video));
				originalPath = video.getVideoFilePath();

				// Twitter is unticked because videos go only to Facebook; the click listener also
				// blocks re-ticking while chooserType is a video code.
				isTwitterSelected = false;
				twitterTickImageView.setImageResource(R.drawable.ic_untick);

			}
		});
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pickRelativeLayout:
				
				// Opens the media options built in prepareDialog.
				alertDialogBuilder.show();
				
					break;
			case R.id.fbRelativeLayout:
				
				// The Facebook tick toggles only when the host reports a Facebook login; otherwise
				// a login prompt is shown and the tick is unchanged.
				if(fragmentActivity.isFacebookLogin()) {
					if(isFbSelected) {
						isFbSelected = false;
						fbTickImageView.setImageResource(R.drawable.ic_untick);
					}
					else {
						isFbSelected = true;
						fbTickImageView.setImageResource(R.drawable.ic_tick);
					}
				}
				else {
					ToastHelper.displayInfo(getResources().getString(R.string.str_please_facebook_login));
				}
					
				break;
				
			case R.id.twitterRelativeLayout:
				// Twitter can be toggled only when logged in and when chooserType is an image code
				// or -1, meaning no media. For video codes, the tap does nothing.
				if(fragmentActivity.isTwitterLogin()) {
					// twitter can only be toggled for photos or plain text
					if(chooserType == 294 
							|| chooserType == 291
							|| chooserType== -1) {

						if(isTwitterSelected) {
							isTwitterSelected = false;
							twitterTickImageView.setImageResource(R.drawable.ic_untick);
						}
						else {
							isTwitterSelected = true;
							twitterTickImageView.setImageResource(R.drawable.ic_tick);
						}
					}
				}
				else {
					ToastHelper.displayInfo(getResources().getString(R.string.str_please_twitter_login));

				}
				
				break;
			default:
				break;
			}
			
		}
	};
	
	/**
	 * Show toast.
	 *
	 * @param message - message which show as toast
	 */
	private void showToast(final String message) {
		fragmentActivity.runOnUiThread(new Runnable() {		
			@Override
			public void run() {
				ToastHelper.displayInfo(message);
			}
		});
	}
	
	/**
	 * Reset.
	 */
	private void reset() {
		// Posted to the UI thread so that both the worker threads and the dialog option can call
		// it.
		fragmentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				postImageView.destroyDrawingCache();
				postImageView.setImageDrawable(null);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
				postImageView.setLayoutParams(layoutParams);
				messageEditText.setText("");
				messageEditText.setHint(fragmentActivity.getResources().getString(R.string.str_min));
				// Clearing originalPath, together with chooserType -1, returns upload() to text
				// mode and unlocks the Twitter toggle.
				originalPath = null;
				chooserType = -1;
				filePath = null;
				isFbSelected = false;
				fbTickImageView.setImageResource(R.drawable.ic_untick);
				isTwitterSelected = false;
				twitterTickImageView.setImageResource(R.drawable.ic_untick);
			}
		});
	}
	
	private void checkVideoCondition(String path) {

		String[] proj = new String[] {  MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE,};
		
		Cursor cursor = MediaStore.Video.query(getActivity().getContentResolver(), Uri.parse(path), proj);
		if (cursor != null) {
		    if (cursor.moveToFirst()) {
		      int duration_column = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
		      int size_column = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);

		      cursor.getInt(duration_column);
		      cursor.getInt(size_column);
		    }
		    cursor.close();
		  }
		
	}
}
