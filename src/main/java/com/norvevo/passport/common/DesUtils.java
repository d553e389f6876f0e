/*
 * Encrypts and decrypts UTF-8 text with DES, reading the key from configuration and building a new
 * Cipher on each call, so a changed des_key takes effect on the next call. Failures of any kind
 * are rethrown as IllegalStateException.
 */
package com.norvevo.passport.common;

import com.norvevo.tools.ConfigUtil;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.commons.codec.binary.Hex;

/**
 * DES加解密，密钥为unity_config.properties的des_key，密文为十六进制文本
 */
public class DesUtils {

	private static DesUtils instance = new DesUtils();

	private DesUtils() {
	}

	public static DesUtils getInstance() {
		return instance;
	}

	public String encrypt(String text) {
		try {
			return Hex.encodeHexString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException("DES加密失败", e);
		}
	}

	public String decrypt(String text) {
		try {
			// Odd-length or non-hex text fails in decodeHex and is rethrown like any other
			// failure.
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Hex.decodeHex(text.toCharArray())), "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException("DES解密失败", e);
		}
	}

	private Cipher cipher(int mode) throws Exception {
		// DESKeySpec uses the first 8 bytes of this key and throws when fewer than 8 are given.
		byte[] key = ConfigUtil.getInstance().findValueByKey("des_key").getBytes("UTF-8");
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
		return cipher;
	}
}
