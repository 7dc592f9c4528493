package com.mirezo.filename;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher for values kept encrypted: configuration values written "ENCR:..." and the service
 * stub's time token. AES with the key below; the encrypted bytes travel as Base64 text.
 */
public class CCLs
{
	private static final byte[] KEY = "mirezo.CCLs.key1".getBytes(StandardCharsets.UTF_8);

	public static String encrypt(String s) throws Exception
	{
		return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(s.getBytes(StandardCharsets.UTF_8)));
	}

	public static String decrypt(String s) throws Exception
	{
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(s.trim())), StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode) throws Exception
	{
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(KEY, "AES"));
		return c;
	}
}
