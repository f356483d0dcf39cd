/*
 * Symmetric encryption helpers that turn a string into hex ciphertext and back, both with the same
 * fixed key and cipher settings. encrypt enciphers the UTF-8 bytes and hex-encodes the result;
 * decrypt parses the hex pairs back into bytes before deciphering them.
 */
package com.cylelix.elecbee.util;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding 加解密，密文为小写十六进制。服务端使用同一密钥 KEY。
 */
public class AESOperator {

	/** 16 字节密钥（服务端 stubs/server 使用同一值） */
	public static final String KEY = "ElecBeeDmfKey016";

	private static final String ALGORITHM = "AES/ECB/PKCS5Padding";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String encrypt(String src) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(UTF8), "AES"));
		byte[] out = cipher.doFinal(src.getBytes(UTF8));
		StringBuilder sb = new StringBuilder(out.length * 2);
		for (byte b : out) {
			// High nibble first, then low nibble, each as a lowercase hex digit, so every byte
			// becomes exactly two characters.
			sb.append(Character.forDigit((b >> 4) & 0xf, 16));
			sb.append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	public static String decrypt(String hex) throws Exception {
		// An odd-length input drops its last character, and a non-hex pair throws
		// NumberFormatException. Values up to ff are cast to byte, so 255 becomes -1 with the same
		// bits.
		int len = hex.length() / 2;
		byte[] in = new byte[len];
		for (int i = 0; i < len; i++) {
			in[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(UTF8), "AES"));
		return new String(cipher.doFinal(in), UTF8);
	}
}
