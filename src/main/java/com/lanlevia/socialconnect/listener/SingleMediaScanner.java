/*
 * Adds one saved file to the media store. The constructor opens a MediaScannerConnection with this
 * object as its client. The connection calls back onMediaScannerConnected, which scans the file,
 * and then onScanCompleted, which closes the connection. Each instance handles one file and one
 * scan.
 */
package com.lanlevia.socialconnect.listener;

import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;

import com.lanlevia.socialconnect.BaseApplication;

import java.io.File;

/**
 * Scans one saved file into the media store, so the gallery shows it.
 */
public class SingleMediaScanner implements MediaScannerConnectionClient {

	private MediaScannerConnection mediaScannerConnection;
	private File file;

	public SingleMediaScanner(File file) {
		this.file = file;
		// The field and file are set before connect(), because the connected callback reads both.
		mediaScannerConnection = new MediaScannerConnection(BaseApplication.appContext, this);
		mediaScannerConnection.connect();
	}

	@Override
	public void onMediaScannerConnected() {
		// A null MIME type lets the scanner infer the type from the file's extension.
		mediaScannerConnection.scanFile(file.getAbsolutePath(), null);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		// Closing here, after the single scan, releases the service binding.
		mediaScannerConnection.disconnect();
	}
}
