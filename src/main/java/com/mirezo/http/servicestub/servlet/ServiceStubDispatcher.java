/*
 * Server side of the stub call. dispatch accepts only requests from a loopback address that carry
 * a decryptable timestamp token at most five seconds old. It then reflectively calls a method
 * taking the request and response, either on a new instance of the named ServiceStubBase subclass
 * or on the servlet itself. The method's return value is written back with Java serialization
 * under status 200. A rejected request gets 403, and a failure gets 500 with a plain-text message
 * beginning Remote Exception or Remote Error.
 */
package com.mirezo.http.servicestub.servlet;

import com.mirezo.common.Util;
import com.mirezo.http.servicestub.Constants;

import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ServiceStubDispatcher {

	private static final String METHOD_SET_HTTP_SERVLET = "setHost";
	Logger log = Logger.getLogger("ServiceStubLogger");

	/**
	 * Compared case-insensitively with getRemoteAddr, so an IPv6 loopback address matches only in
	 * one of these exact text forms.
	 */
	public String localhosts[] = { "127.0.0.1", "0:0:0:0:0:0:0:1", "::1",
			"0000:0000:0000:0000:0000:0000:0000:0001" };

	public void dispatch(HttpServlet thisServlet, HttpServletRequest request,
			HttpServletResponse response) {
		boolean fromLocalhost = false;
		String className = null;
		String methodName = null;
		long t1 = new Date().getTime();
		long t2 = t1;
		try {

			// 1. See if this request is from Localhost
			for (int i = 0; i < localhosts.length; i++) {
				if (request.getRemoteAddr().equalsIgnoreCase(localhosts[i])) {
					fromLocalhost = true;
					break;
				}
			}
			if (!fromLocalhost) {
				log.error("Remote Addr not from localhost:"
						+ request.getRemoteAddr());
				response.setStatus(403);
				OutputStream os = response.getOutputStream();
				PrintWriter pr = new PrintWriter(os);
				pr
						.println("Remote Exception: Invocation not allowed.");
				pr.flush();
				return;
			}

			// 2. Validate Timestamp in the token...
			String token = request.getParameter("_#123STK");
			if (token == null || token.equals("")) {
				log.error("Bad request. Remote Addr="
						+ request.getRemoteAddr());
				response.setStatus(403);
				OutputStream os = response.getOutputStream();
				PrintWriter pr = new PrintWriter(os);
				pr
						.println("Remote Exception: Bad request.");
				pr.flush();
				return;
			} else
				try {
					// A token that fails to decrypt gets the same 403 Bad request reply as a
					// missing token.
					token = Constants.decrypt(token);
				} catch (Exception e) {
					log.error("Bad request. Remote Addr="
							+ request.getRemoteAddr(), e);
					response.setStatus(403);
					OutputStream os = response.getOutputStream();
					PrintWriter pr = new PrintWriter(os);
					pr.println("Remote Exception: Bad request.");
					pr.flush();
					return;
				}

			// A decrypted token that is not a number makes parseLong throw, and the outer catch
			// turns that into a 500.
			long tkt = Long.parseLong(token);
			long t = new Date().getTime();
			// Only the age is checked: with a 5000 ms limit, a difference of 6000 ms is rejected
			// and 5000 passes.
			if (t - tkt > (1000 * 5)) {
				// suspicious...
				log.error("Suspicious Request, Remote Addr="
						+ request.getRemoteAddr());
				response.setStatus(403);
				OutputStream os = response.getOutputStream();
				PrintWriter pr = new PrintWriter(os);
				pr
						.println("Remote Exception: Suspicious Request");
				pr.flush();
				return;
			}

			// 3. Fetch request parameters
			methodName = request
					.getParameter("_$123_M");
			className = request
					.getParameter("_$123_C");
			String ani = request
					.getParameter("_$123_ANI");
			String dnis = request
					.getParameter("_$123_DNIS");
			String callId = request
					.getParameter("_$123_CALLID");

			// 4. Incoming request log message...
			String s = "Dispatching request to: ";
			if (className != null)
				s += className;
			else
				s += thisServlet.getClass().getName();
			if (methodName != null)
				s += "." + methodName + "(...)";
			if (callId != null)
				s += " - callid=" + callId;
			if (dnis != null)
				s += ", dnis" + dnis;
			if (ani != null)
				s += ", ani=" + ani;
			s += ", Remote Addr=" + request.getRemoteAddr();
			log.info(s);

			// 5. Proceed with the invoke
			try {
				Object o = null;
				Method m = null;
				if (className != null && !className.equals("")) {
					// use the classname to create the object and serve this
					// request...
					Class theClass = Class.forName(className, false,
							ServiceStubDispatcher.class.getClassLoader());
					// Refuses any class that is not a ServiceStubBase subclass; the
					// IllegalArgumentException reaches the client as a 500 Dispatching error.
					if (!ServiceStubBase.class.isAssignableFrom(theClass)) {
						throw new IllegalArgumentException(
								"Class not available for dispatch: "
										+ className);
					}
					// newInstance needs an accessible no-argument constructor, and setHost must
					// run before the target method so the instance has its servlet.
					o = theClass.newInstance();
					m = o.getClass().getMethod(
							METHOD_SET_HTTP_SERVLET,
							new Class[] { HttpServlet.class });
					m.invoke(o, new Object[] { thisServlet });
				} else {
					// no class name given: invoke the method on the servlet
					// itself
					o = thisServlet;
				}

				// The target must be a public method with exactly the parameters
				// (HttpServletRequest, HttpServletResponse), and inherited public methods count. A
				// null methodName makes getMethod throw, which the catch below reports as a
				// Dispatching error.
				m = o.getClass().getMethod(methodName,
						new Class[] { HttpServletRequest.class,
								HttpServletResponse.class });
				try {
					// An exception thrown inside the method arrives wrapped in
					// InvocationTargetException, so its cause is unwrapped below and the method's
					// own exception is the one reported.
					o = m.invoke(o, new Object[] { request, response });
				} catch (Exception e) {
					response.setStatus(500);
					OutputStream os = response.getOutputStream();
					PrintWriter pr = new PrintWriter(os);
					Throwable th = null;
					if (e.getCause() != null)
						th = e.getCause();
					if (th == null)
						th = e;

					// A Throwable that is not an Exception, such as an Error, is wrapped in a new
					// Exception to fit buildExceptionString.
					pr.println("Remote Exception: "
							+ Util.buildExceptionString(" exception in "
									+ methodName + "(...)", new HashMap(),
									th instanceof Exception ? (Exception) th : new Exception(th), false));
					pr.flush();
					log.error("exception in method", th);
					t2 = new Date().getTime();
					log.info((className != null ? className + "." : "")
							+ (methodName != null ? methodName + "(...)" : "")
							+ " time=" + (t2 - t1) + "ms");
					return;
				}

				// Send back the object...
				response.setStatus(200);
				OutputStream os = response.getOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(os);
				oos.writeObject(o);
				oos.flush();
				oos.close();
				os.flush();
				os.close();

				t2 = new Date().getTime();
				log.info((className != null ? className + "." : "")
						+ (methodName != null ? methodName + "(...)" : "")
						+ " time=" + (t2 - t1) + "ms");

				return;
			} catch (Exception e) {
				response.setStatus(500);
				OutputStream os = response.getOutputStream();
				PrintWriter pr = new PrintWriter(os);
				pr
						.println("Remote Exception: "
								+ Util.buildExceptionString(
										"Dispatching error.", new HashMap(),
										e, false));
				pr.flush();
				t2 = new Date().getTime();
				log.info((className != null ? className + "." : "")
						+ (methodName != null ? methodName + "(...)" : "")
						+ " time=" + (t2 - t1) + "ms");
				return;
			}
		} catch (Exception e) {
			log.error("Dispatching error.", e);
			try {
				response.setStatus(500);
				OutputStream os = response.getOutputStream();
				PrintWriter pr = new PrintWriter(os);
				pr.println("Remote Exception: " + e.toString());
				pr.flush();

				return;
			} catch (Exception ex) {
				log.error("Exception", ex);
				return;
			}
		} catch (Error err) {
			log.error("Dispatching error.", err);
			try {
				response.setStatus(500);
				OutputStream os = response.getOutputStream();
				PrintWriter pr = new PrintWriter(os);
				pr.println("Remote Error:" + err.toString());
				pr.flush();

				return;
			} catch (Exception ex) {
				log.error("Error Sending error details back to client.", ex);
				return;
			}

		}

	}
}
