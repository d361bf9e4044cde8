/*
 * Stores text files in the app's private files directory and reads them back. getFileValue reads a
 * whole file line by line. appendFileValue and setFileValue both go through writeToFile, which
 * always adds a timestamped record at the current end of the file, so nothing here ever overwrites
 * earlier contents. The write mode only decides whether the write happens at all.
 */
package com.lanlevia.socialconnect.utility;

import android.content.Context;

import com.lanlevia.socialconnect.BaseApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.Calendar;

/**
 * A class that contains methods for reading and updating the contents of an
 * android file.
 * */
public class AndroidFileFunctions {

	/**
	 * Gets the file value.
	 *
	 * @param crutchValue
	 *            the file name
	 * @param context
	 *            the context
	 * @return the file value
	 */
	public static String getFileValue(String crutchValue, Context context) {
		// Stays null when the file is missing or unreadable, because FileNotFoundException is an
		// IOException.
		String strData = null;

		try {
			StringBuffer outStringBuf = new StringBuffer();

			FileInputStream fInStr = context.openFileInput(crutchValue);
			InputStreamReader inputStreamReader = new InputStreamReader(fInStr);
			BufferedReader oBufferedReader = new BufferedReader(inputStreamReader);
			String inputLine = null;

			// readLine strips line endings, so each line gets "\n" back; a file without a final
			// newline still comes back with one, and an empty file yields "".
			while ((inputLine = oBufferedReader.readLine()) != null) {
				outStringBuf.append(inputLine);
				outStringBuf.append("\n");
			}
			oBufferedReader.close();
			strData = outStringBuf.toString();
		} catch (IOException e) {
			strData = null;
		}

		return strData;

	}

	/**
	 * Append file value.
	 * 
	 * @param fileName
	 *            the file name
	 * @param eventString
	 *            the event string
	 */
	public static boolean appendFileValue(String fileName, String eventString) {
		// Uses the application-wide context, so BaseApplication.appContext must be set before this
		// is called.
		return writeToFile(fileName, eventString, BaseApplication.appContext,
				Context.MODE_APPEND);
	}

	/**
	 * Write value to file. The value is appended after the previous contents.
	 *
	 * @param crutchValue
	 *            the file name
	 * @param data
	 *            the data
	 * @param context
	 *            the context
	 */

	public static boolean setFileValue(String crutchValue, String data, Context context) {
		return writeToFile(crutchValue, data, context, Context.MODE_WORLD_READABLE);
	}

	/**
	 * Write to file, prefixed with a timestamp.
	 *
	 * @param crutchValue
	 *            the file name
	 * @param data
	 *            the data
	 * @param context
	 *            the context
	 * @param writeMode
	 *            android file write mode
	 */
	public static boolean writeToFile(String crutchValue, String data, Context context,
			int writeMode) {
		boolean success = false;
		// Any other mode, such as MODE_PRIVATE, skips the write and returns false.
		if (writeMode == Context.MODE_WORLD_READABLE || writeMode == Context.MODE_WORLD_WRITEABLE
				|| writeMode == Context.MODE_APPEND) {
			try {
				File file = new File(context.getFilesDir(), crutchValue);
				// Seeking to the current length makes every write an append, whatever the mode; a
				// missing file has length 0 and is created by the "rw" open.
				long offset = file.length();
				RandomAccessFile raf = new RandomAccessFile(file, "rw");
				raf.seek(offset);
				// Fields are not zero-padded: the 5th day of the third month at 14:07 gives "5-3
				// 14:7 " before the data, and each record ends with three newlines.
				raf.write((Calendar.getInstance().get(Calendar.DATE) + "-"
						+ (Calendar.getInstance().get(Calendar.MONTH) + 1) + " "
						+ Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + ":"
						+ Calendar.getInstance().get(Calendar.MINUTE) + " " + data + "\n" + "\n" + "\n").getBytes("UTF-8"));
				raf.close();

				success = true;
			} catch (IOException e) {
				success = false;
			}
		}
		return success;
	}

	/**
	 * Delete file.
	 *
	 * @param crutchValue
	 *            the file name
	 * @param context
	 *            the context
	 */
	public static void deleteFile(String crutchValue, Context context) {
		context.deleteFile(crutchValue);
	}

}
