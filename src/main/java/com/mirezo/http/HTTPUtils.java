/*
 * Probes HTTP resources. One method sends a HEAD request and returns the status line and response
 * headers as a map. The other sends a default GET request and reports whether the body stream
 * could be opened. Both follow redirects, raise timeouts below 10 ms to 100 ms, and close the
 * stream and disconnect in finally blocks. main runs the attribute probe against a local URL and
 * prints the map.
 */
package com.mirezo.http;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class HTTPUtils {

  	public static HashMap<String, String>HTTPResourceAttributes(String urlIn, int connectTimeOut, int readTimeout) throws Exception {
  		HashMap<String, String> props = new HashMap<String, String>();
  	    InputStream is = null;
  	    URL url = null;
  	    HttpURLConnection urlCon = null;
  	    
  	    // Values under 10 are replaced by 100, so 0, which HttpURLConnection treats as no timeout,
  	    // never reaches the connection; for example 10 is kept but 9 becomes 100.
  	    if (connectTimeOut < 10) connectTimeOut = 100;
  	    if (readTimeout < 10) readTimeout = 100;

  	    try	{
  	      url = new URL(urlIn);
  	      urlCon = (HttpURLConnection) url.openConnection();
  	      urlCon.setInstanceFollowRedirects(true);
  	      urlCon.setConnectTimeout(connectTimeOut);
  	      urlCon.setReadTimeout(readTimeout);
  	      urlCon.setRequestMethod("HEAD");
  	      // Opening the input stream below throws for 4xx and 5xx statuses, so the caller gets an
  	      // exception instead of a map for a missing resource.
  	      urlCon.connect();
  	      is = urlCon.getInputStream();
  	    
  	      // Header field 0 is the status line, such as HTTP/1.1 200 OK, and it is stored under
  	      // http-response.
  	      props.put("http-response", (urlCon.getHeaderField(0) == null) ? "unknown" : urlCon.getHeaderField(0));
  	      int i = 1;
  	      // Reads header indexes from 1 until getHeaderField returns null. Names are lowercased, a
  	      // later header with the same name overwrites an earlier one, and a field without a name
  	      // is stored under key plus its index, e.g. key3.
  	      while (urlCon.getHeaderField(i) != null) {
  	    	 String key = urlCon.getHeaderFieldKey(i);
  	         props.put((key == null) ? "key"+i : key.toLowerCase(), urlCon.getHeaderField(i));
  	    	 i ++;
  	      }
  	      return props;
  	    } catch (Exception e) {
  	    	throw e;
  	    } finally { 
  	      try { if (is != null) is.close(); } catch (Exception e) {}
  	      try { if (urlCon != null) urlCon.disconnect(); } catch (Exception e) {}
  	     }
  	  }

  	  /**
  	   * Returns true only when the input stream opens without an exception. A malformed URL, an
  	   * error status or a timeout each yields false.
  	   */
  	  public static boolean HTTPResourceExists(String urlIn, int connectTimeOut, int readTimeout) {
  	    URL url = null;
  	    InputStream is = null;
  	    HttpURLConnection urlCon = null;
  	    
  	    if (connectTimeOut < 10) connectTimeOut = 100;
  	    if (readTimeout < 10) readTimeout = 100;

  	    try
  	    {
  	      url = new URL(urlIn);
  	      urlCon = (HttpURLConnection) url.openConnection();
  	      urlCon.setInstanceFollowRedirects(true);
  	      urlCon.setConnectTimeout(connectTimeOut);
  	      urlCon.setReadTimeout(readTimeout);
  	      urlCon.connect();
  	      is = urlCon.getInputStream();
  	      is.close();
  	      urlCon.disconnect();
  	    } catch (Exception e) {
  	      // The error stream is fetched so the finally block closes it with the connection; if
  	      // urlCon is still null, the call throws and false is returned at once.
  	      try	{
  	        is = urlCon.getErrorStream();
  	      }
  	      catch (Exception ex)
  	      {
  	        return false;
  	      }
  	      return false;
  	    } finally {
  	      try {
  	        if (is != null) is.close();
  	        if (urlCon != null) urlCon.disconnect();
  	      } catch (Exception e) {
  	      }
  	    }
  	    return true;
  	  }

  	public static void main(String[] args) throws Exception
	{

		String url = "http://localhost/tmp/gram11111.grxml";
		HashMap<String, String> props = null;
	  	props = HTTPUtils.HTTPResourceAttributes("http://localhost/tmp/gram.grxml", 1000, 10);
	  	System.out.println("props="+props);
	  	
		try
		{
			Thread.sleep(20000);
		}
		catch (InterruptedException e)
		{

			e.printStackTrace();
		}
	}
}
