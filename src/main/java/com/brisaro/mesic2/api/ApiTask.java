/*
 * Each instance collects URL-encoded form fields, then execute posts them once on an AsyncTask and
 * routes the outcome to one of the subclass's hooks. Fields are never cleared, so a second execute
 * on the same instance sends them all again. The status is kept in the AsyncTask's mStatus,
 * written in the background and read in onPostExecute.
 */
package com.brisaro.mesic2.api;

import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * POSTs the collected form fields to a URL in the background. A 200 answer with a JSON object goes
 * to doInBackground (off the main thread) and then onPostExcecute; another status goes to onError
 * with its reason phrase; no connection, no JSON or a failing doInBackground go to
 * onConnectionError. The listener is told on the main thread after every outcome.
 */
public abstract class ApiTask {

	public interface OnFinishLoadingListener {
		public void onFinishLoading();
	}

	/**
	 * Pairs joined by '&'; e.g. setIntParameters("userSeq", 12) then setParameters("kind",
	 * "daily") gives "userSeq=12&kind=daily".
	 */
	private StringBuilder mParameters = new StringBuilder();
	private OnFinishLoadingListener mListener;

	protected abstract void doInBackground(JSONObject json) throws Exception;

	protected abstract void onPostExcecute();

	protected abstract void onError(String statusText);

	protected abstract void onConnectionError();

	public void setOnFinishLoadingListener(OnFinishLoadingListener listener) {
		mListener = listener;
	}

	public void setParameters(String name, String value) {
		try {
			if (mParameters.length() > 0) {
				mParameters.append('&');
			}
			mParameters.append(URLEncoder.encode(name, "UTF-8")).append('=')
					.append(URLEncoder.encode(value, "UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			// UTF-8 is always supported on Java, so this path is not expected.
			throw new RuntimeException(e);
		}
	}

	public void setIntParameters(String name, int value) {
		setParameters(name, String.valueOf(value));
	}

	public void execute(final String url) {
		new AsyncTask<Void, Void, String>() {
			// -1 stands for no usable answer; it cannot clash with a real HTTP status.
			private int mStatus = -1;

			@Override
			protected String doInBackground(Void... params) {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					// Enabling output makes HttpURLConnection send a POST.
					connection.setDoOutput(true);
					OutputStream out = connection.getOutputStream();
					out.write(mParameters.toString().getBytes("UTF-8"));
					out.close();
					mStatus = connection.getResponseCode();
					if (mStatus != HttpURLConnection.HTTP_OK) {
						// The reason phrase becomes onError's statusText; the body of a non-200
						// answer is never read.
						return connection.getResponseMessage();
					}
					Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8");
					// The "\\A" delimiter makes next() return the whole body; an empty body throws
					// and ends up as -1.
					ApiTask.this.doInBackground(new JSONObject(scanner.useDelimiter("\\A").next()));
					scanner.close();
				} catch (Exception e) {
					// Any exception, including one thrown by the subclass's doInBackground after a
					// 200, turns the result into a connection error.
					mStatus = -1;
				}
				return null;
			}

			@Override
			protected void onPostExecute(String statusText) {
				// AsyncTask runs this on the main thread, so the hooks may touch views.
				if (mStatus == HttpURLConnection.HTTP_OK) {
					onPostExcecute();
				} else if (mStatus == -1) {
					onConnectionError();
				} else {
					onError(statusText);
				}
				if (mListener != null) {
					mListener.onFinishLoading();
				}
			}
		}.execute();
	}
}
