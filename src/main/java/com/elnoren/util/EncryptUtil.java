/*
 * Forwards to Md5Utils.md5(String) and returns null whenever that does.
 */
package com.elnoren.util;

/**
 * 签名摘要。
 */
public class EncryptUtil {

	/**
	 * @return UTF-8 字节的 MD5，小写十六进制
	 */
	public static String encrypt(String data) {
		return Md5Utils.md5(data);
	}
}
