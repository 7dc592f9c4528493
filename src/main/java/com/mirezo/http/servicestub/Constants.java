package com.mirezo.http.servicestub;

import com.mirezo.filename.CCLs;

/**
 * Encrypts the service stub's time token; the same cipher as the configuration values.
 */
public class Constants {

	public static String encrypt(String s) throws Exception {
		return CCLs.encrypt(s);
	}

	public static String decrypt(String s) throws Exception {
		return CCLs.decrypt(s);
	}
}
