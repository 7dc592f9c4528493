/*
 * Client for a local call that returns a Java object. addParam builds up a URL-encoded form body.
 * invoke adds a timestamp token, the method name and, when non-empty, the class, ANI, DNIS and
 * call ID, then POSTs the body to localhost on the configured port and context path. One
 * serialized object is read back from the response. The parameter buffer is cleared after every
 * invoke, so parameters added beforehand apply only to the next call.
 */
package com.mirezo.http.servicestub;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

public class ServiceStub {

	/**
	 * Holds the HTTP status of the last call, or -1 when no code has been read.
	 */
	public int responseCode = -1;

	public int connectTimeout = 5000;

	public int responseTimeout = 5000;

	public String ani = "";

	public String dnis = "";

	public String callId = "";

	public String port = "7000";

	public String contextPath = "";

	private StringBuffer parameterBuf = new StringBuffer();

	public ServiceStub() {

	}

	/**
	 * Joins pairs with ampersands and encodes both name and value as ISO-8859-1: addParam("a
	 * b","x") then addParam("c","&") gives a+b=x&c=%26. A null value makes URLEncoder throw.
	 */
	public void addParam(String name, String value) throws Exception {
		if (parameterBuf.length() != 0)
			parameterBuf.append("&");
		parameterBuf.append(URLEncoder.encode(name, "ISO-8859-1"));
		parameterBuf.append("=");
		parameterBuf.append(URLEncoder.encode(value, "ISO-8859-1"));
	}

	@SuppressWarnings("unchecked")
	public <T> T invoke(String className, String methodName) throws Exception {
		T result = null;
		// The current millisecond time goes into the encrypted token, and ServiceStubDispatcher
		// rejects a token that is more than five seconds behind its own clock.
		long now = new Date().getTime();
		try {
			String secret = Long.toString(now);

			secret = Constants.encrypt(secret);
			addParam("_#123STK", secret);
			addParam("_$123_M", methodName);
			if (className != null && !className.equals("")) {
				addParam("_$123_C", className);
			}
			if (ani != null && !ani.equals("")) {
				addParam("_$123_ANI", ani);
			}
			if (dnis != null && !dnis.equals("")) {
				addParam("_$123_DNIS", dnis);
			}
			if (callId != null && !callId.equals("")) {
				addParam("_$123_CALLID", callId);
			}

			// The cast is unchecked, so a wrong expected type shows up as a ClassCastException
			// where the caller assigns the result.
			result = (T) invokeStub();

		} finally {
			// Runs on both success and failure, so leftover parameters never carry into the next
			// invoke.
			parameterBuf = new StringBuffer();
		}

		return result;
	}

	@SuppressWarnings("unchecked")
	private <T> T invokeStub() throws Exception {
		T result = null;
		HttpURLConnection huc = null;

		InputStream is = null;
		InputStream eis = null;
		try {
			URL u = new URL("http://localhost:" + port + contextPath);
			huc = (HttpURLConnection) u.openConnection();
			huc.setRequestMethod("POST");
			huc.setInstanceFollowRedirects(false);
			huc.setDoOutput(true);
			huc.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			// The character count equals the byte count because URL-encoded text is ASCII.
			huc.setRequestProperty("Content-Length", parameterBuf.length()
					+ "");
			huc.setConnectTimeout(connectTimeout);
			huc.setReadTimeout(responseTimeout);
			huc.connect();
			OutputStream os = huc.getOutputStream();
			os.write(parameterBuf.toString().getBytes());
			os.flush();
			os.close();
			is = huc.getInputStream();
			ObjectInputStream ois = new ObjectInputStream(is);
			result = (T) ois.readObject();

			responseCode = huc.getResponseCode();

		} catch (Exception e) {
			StringBuffer errorMsg = new StringBuffer();
			try {
				// If huc is null, for example after a malformed URL, the NullPointerException is
				// swallowed here and responseCode keeps its earlier value.
				responseCode = huc.getResponseCode();
				eis = huc.getErrorStream();
				if (eis != null) {
					byte buffer[] = new byte[1024];
					long count = 0;

					while ((count = eis.read(buffer, 0, 1024)) != -1) {
						errorMsg.append(new String(buffer, 0, (int) count));
					}
				}
			} catch (Exception ee) {
				// ignore errors here...
			}

			// An empty error body with a known status gives a generic message, and a non-empty
			// body becomes the message; both keep the original exception as the cause, and the
			// original is rethrown only when neither applies.
			if (errorMsg.length() == 0 && responseCode != -1) {
				throw new Exception(
						"Remote Error Occured. No error details returned.", e);
			} else if (errorMsg.length() != 0)
				throw new Exception(errorMsg.toString(), e);

			// nothing else we can do at this point.
			throw e;

		} finally {
			try {
				if (is != null)
					is.close();
			} catch (Exception e) {
			}
			try {
				if (eis != null)
					eis.close();
			} catch (Exception e) {
			}
			try {
				if (huc != null)
					huc.disconnect();
			} catch (Exception e) {
			}
		}

		return result;

	}

}
