/*
 * Gathers shared helpers: network checks, the app's folder tree on external storage, extensions
 * for download file names, the UI language, and date parsing and formatting. The download path
 * getters call checkDirs first, so the folders exist before DownloadThread writes into them. The
 * date formats are shared static instances, so parsing and formatting must not run on several
 * threads at once.
 */
package com.lanlevia.socialconnect.utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lanlevia.socialconnect.ApplicationSetting;
import com.lanlevia.socialconnect.BaseApplication;
import com.lanlevia.socialconnect.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * @Comment: This class contains the common method which is used through out the
 *           project.
 */
public class Utility {
	/**
	 * The pattern letter Z takes a numeric offset such as +0000 at the end of the string.
	 */
	private static SimpleDateFormat facebookDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
	private static SimpleDateFormat youtubeDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	/**
	 * Formats in the device's default time zone.
	 */
	private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");

	static {
		// The trailing 'Z' of a YouTube date is matched as a letter: it marks the time as UTC.
		youtubeDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Paths are built once, when the class loads. Parents come before their children because
	 * checkDirs uses mkdir, which creates only one level. The getters below pick entries by index,
	 * so reordering or inserting entries changes what they return.
	 */
	private static String[] folderNames = { Environment.getExternalStorageDirectory() + File.separator + "SocialConnect",
			Environment.getExternalStorageDirectory() + File.separator + "SocialConnect" + File.separator + "Upload",
			Environment.getExternalStorageDirectory() + File.separator + "SocialConnect" + File.separator + "Download",
			Environment.getExternalStorageDirectory() + File.separator + "SocialConnect" + File.separator + "Upload/Images",
			Environment.getExternalStorageDirectory() + File.separator + "SocialConnect" + File.separator + "Upload/Images/.thumb",
			Environment.getExternalStorageDirectory() + File.separator + "SocialConnect" + File.separator + "Upload/Video",
			Environment.getExternalStorageDirectory() + File.separator + "SocialConnect" + File.separator + "Upload/Video/.thumb",
			Environment.getExternalStorageDirectory() + File.separator + "SocialConnect" + File.separator + "Download/Facebook",
			Environment.getExternalStorageDirectory() + File.separator + "SocialConnect" + File.separator + "Download/Facebook/Images",
			Environment.getExternalStorageDirectory() + File.separator + "SocialConnect" + File.separator + "Download/Facebook/Video",
			Environment.getExternalStorageDirectory() + File.separator + "SocialConnect" + File.separator + "Download/Twitter",
			Environment.getExternalStorageDirectory() + File.separator + "SocialConnect" + File.separator + "Download/Twitter/Images",
			Environment.getExternalStorageDirectory() + File.separator + "SocialConnect" + File.separator + "Download/Twitter/Video",
			Environment.getExternalStorageDirectory() + File.separator + "SocialConnect" + File.separator + "Download/Instagram",
			Environment.getExternalStorageDirectory() + File.separator + "SocialConnect" + File.separator + "Download/Instagram/Images",
			Environment.getExternalStorageDirectory() + File.separator + "SocialConnect" + File.separator + "Download/Instagram/Video" };

	/**
	 * Check for internet connectivity.
	 * 
	 * @return true - if the the device is connected to internet or false if the
	 *         device has no internet access.
	 */
	public static boolean isInternetAvailable(Context pContext) {
		boolean is_Internet = true;

		try {
			// Any exception, such as getNetworkInfo returning null for a radio the device lacks,
			// makes the result false.
			ConnectivityManager cm = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			// Only Wi-Fi and mobile are checked; a connection of any other type counts as no
			// internet.
			if (wifiInfo.isConnected()) {
				is_Internet = true;
			} else if (mobileInfo.isConnected())
				is_Internet = true;
			else
				is_Internet = false;
		} catch (Exception e) {
			System.out.println("CheckConnectivity Exception: " + e.getMessage());
			is_Internet = false;
		}

		return is_Internet;
	}

	/**
	 * is used to check internet is available or not. If internet is not
	 * available then it will display a error dialog.
	 * 
	 * @param activity
	 */
	public static boolean checkInternetAvailable(final Activity activity) {
		boolean isAvailable = true;
		boolean isRegastered = isInternetAvailable(activity);
		// Shows the dialog and returns false straight away; it does not wait for the user to press
		// OK.
		if (!isRegastered) {
			final Dialog verificationDialog = new Dialog(activity);
			verificationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Reuses the verification dialog layout, putting the internet message in its text
			// view.
			verificationDialog.setContentView(R.layout.diag_mail_verification);
			verificationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// Touching outside does not close the dialog; the OK button dismisses it.
			verificationDialog.setCanceledOnTouchOutside(false);
			Button mBtnOK = (Button) GenericView.findViewById(verificationDialog, R.id.bt_btnOkay);
			TextView mTxtVerificaton = (TextView) GenericView.findViewById(verificationDialog, R.id.tv_verification_message);

			mTxtVerificaton.setText(activity.getResources().getString(R.string.internet_message));

			mBtnOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View pValue) {
					verificationDialog.dismiss();
				}
			});

			verificationDialog.show();
			isAvailable = false;
		}
		return isAvailable;
	}

	public static void checkDirs() {
		for (int index = 0; index < folderNames.length; index++) {
			File pictureDirectory = new File(folderNames[index]);
			// mkdir failures are ignored; if a parent cannot be made, for example when external
			// storage is unavailable, its children fail too.
			if (!pictureDirectory.isDirectory()) {
				pictureDirectory.mkdir();
			}
		}
	}

	public static String getFacebookDownloadImagePath() {
		checkDirs();
		// Index 8 is Download/Facebook/Images; the other getters map into folderNames the same
		// way.
		return folderNames[8];
	}

	public static String getFacebookDownloadVideoPath() {
		checkDirs();
		return folderNames[9];
	}

	public static String getTwitterDownloadImagePath() {
		checkDirs();
		return folderNames[11];
	}

	public static String getTwitterDownloadVideoPath() {
		checkDirs();
		return folderNames[12];
	}

	public static String getInstagramDownloadImagePath() {
		checkDirs();
		return folderNames[14];
	}

	public static String getInstagramDownloadVideoPath() {
		checkDirs();
		return folderNames[15];
	}

	public static String getUploadImagePath() {
		checkDirs();
		return folderNames[3];
	}

	public static String getUploadVideoPath() {
		checkDirs();
		return folderNames[5];
	}

	public static String getExtension(String fileDownloadURL) {
		String imageExt = "";
		if (fileDownloadURL != null && !fileDownloadURL.isEmpty()) {
			// Takes the text after the last dot: "a/b/img.png" gives ".png", while "a/v.mp4?x=1"
			// keeps the query and gives ".mp4?x=1". With no dot the whole string follows the ".",
			// and a null or empty URL gives "".
			String[] imageURLSplitByDot = fileDownloadURL.split("\\.");
			if (imageURLSplitByDot != null && imageURLSplitByDot.length >= 1) {
				imageExt = "." + imageURLSplitByDot[imageURLSplitByDot.length - 1];
			}
		}
		return imageExt;
	}

	public static String getFacebookExtension(String fileDownloadURL) {
		String imageExt = "";
		if (fileDownloadURL != null && !fileDownloadURL.isEmpty()) {
			// Everything from the first "?" on is dropped first, so "a/photo.jpg?x=1" gives
			// ".jpg".
			String[] imageURLSplitByQuestionMark = fileDownloadURL.split("\\?");
			if (imageURLSplitByQuestionMark != null && imageURLSplitByQuestionMark.length >= 1) {
				imageExt = getExtension(imageURLSplitByQuestionMark[0]);
			}
		}
		return imageExt;
	}

	/**
	 * Applies the language stored in the application settings.
	 * */
	public static void setLanguage() {
		// Builds the Locale from the stored language code; updating the app's resources makes
		// strings looked up afterwards use it, while text already on screen keeps its language.
		Locale locale = new Locale(ApplicationSetting.getInstance().getLanguage());
		Locale.setDefault(locale);
		Configuration localeConfig = new Configuration();
		localeConfig.locale = locale;
		BaseApplication.appContext.getResources().updateConfiguration(localeConfig,
				BaseApplication.appContext.getResources().getDisplayMetrics());
	}

	/**
	 * is used to get the long date from facebook date string
	 * 
	 * @param stringDate
	 * @return
	 */
	public static long getDateLongFromFacebookDateString(String stringDate) {
		long unixTime = 0;
		try {
			// A string that does not match leaves 0, so callers cannot tell a parse failure from
			// the epoch.
			unixTime = facebookDateFormat.parse(stringDate).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return unixTime;
	}

	/**
	 * is used to get the date in long formate from youtube dete string
	 * 
	 * @param stringDate
	 * @return
	 */
	public static long getDateLongFromYoutubeDateString(String stringDate) {
		long unixTime = 0;
		try {
			// As with Facebook dates, a failed parse returns 0.
			unixTime = youtubeDateFormat.parse(stringDate).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return unixTime;
	}

	public static String getFormatedDate(long publishedAt) {
		// Takes the long as epoch milliseconds and prints day-month-year hours:minutes.
		return simpleDateFormat.format(publishedAt);
	}
}
