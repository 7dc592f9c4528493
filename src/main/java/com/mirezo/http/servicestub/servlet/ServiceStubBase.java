/*
 * Base type that a dispatched class must extend; the dispatcher passes the servlet to setHost
 * before calling the requested method.
 */
package com.mirezo.http.servicestub.servlet;

import javax.servlet.http.HttpServlet;

import org.apache.log4j.Logger;

public class ServiceStubBase {

	Logger log = Logger.getLogger("ServiceStubLogger");

	public HttpServlet host = null;

	public ServiceStubBase() {

	}

	public void setHost(HttpServlet host) {
		this.host = host;
	}
}
