package com.lanlevia.socialconnect.api;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class HttpClientAndGsonHelper {
	private AsyncHttpClient asyncClient = null;
	public AsyncHttpClient syncClient = null;
	private static HttpClientAndGsonHelper requestHttpClient = null;
	private Gson gson;

	/**
	 * Get instance of HttpClientAndGsonHelper
	 */
	public static HttpClientAndGsonHelper getInstance() {

		if (requestHttpClient == null) {
			requestHttpClient = new HttpClientAndGsonHelper();
		}
		return requestHttpClient;
	}

	/**
	 * This is private constructor for single ton
	 */
	private HttpClientAndGsonHelper() {
		/*
		 * Setup async and sync http connection
		 */
		// The library hands every request its one shared HttpContext, from which the Host header is
		// read, so two hosts asked at once could swap headers: each request gets its own context.
		asyncClient = new AsyncHttpClient() {
			@Override
			protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
					String contentType, ResponseHandlerInterface responseHandler, Context context) {
				return super.newAsyncHttpRequest(client, new BasicHttpContext(), uriRequest, contentType, responseHandler, context);
			}
		};
		// SyncHttpClient is an AsyncHttpClient subtype, so getClient can return either one as the
		// same type.
		syncClient = new SyncHttpClient();

		/*
		 * Setup the time out for connection
		 */
		syncClient.setTimeout(60 * 60 * 1000);
		// 60 * 60 * 1000 = 3,600,000 ms, which is a one-hour timeout.
		asyncClient.setTimeout(60 * 60 * 1000);

		/*
		 * Create the gson for parsing data
		 */
		GsonBuilder builder = new GsonBuilder();
		// Writes nulls without HTML escaping, pretty-prints, and serializes complex map keys as
		// arrays.
		setGson(builder.disableHtmlEscaping().enableComplexMapKeySerialization()
				.serializeNulls().setPrettyPrinting().create());
	}

	/**
	 * Get http client according to async and sync
	 */
	public AsyncHttpClient getClient() {
		// Return default http (asyncClient) only if myLooper exists
		return Looper.myLooper() == null ? syncClient : asyncClient;
	}

	/**
	 * Method to cancel all running request and callback
	 */
	public void cancelAllRequest() {
		// Cancels only on the client picked for the calling thread; requests on the other client
		// keep running.
		getClient().cancelAllRequests(true);
	}

	/**
	 * @return the gson
	 */
	public Gson getGson() {
		return gson;
	}

	/**
	 * @param gson
	 *            the gson to set
	 */
	public void setGson(Gson gson) {
		this.gson = gson;
	}
}
