/*
 * Encrypts and decrypts text with AES in ECB mode and PKCS5 padding. UTF-8 text becomes Base64
 * ciphertext and back, and the aes_key setting supplies the key.
 */
package com.norvevo.client;

import com.norvevo.tools.ConfigUtil;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * AES/ECB加解密，密钥为unity_config.properties的aes_key（16位），密文为Base64文本
 */
public class AesClientUtil {

	private static AesClientUtil instance = new AesClientUtil();

	private AesClientUtil() {
	}

	public static AesClientUtil getInstance() {
		return instance;
	}

	public String encryptEcbMode(String text) {
		try {
			// Any failure here, including a null text or a bad key, is rethrown as
			// IllegalStateException.
			return Base64.encodeBase64String(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException("AES加密失败", e);
		}
	}

	public String decryptEcbMode(String text) {
		try {
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decodeBase64(text)), "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException("AES解密失败", e);
		}
	}

	private Cipher cipher(int mode) throws Exception {
		// The key is read again on every call. Its UTF-8 byte length must be a valid AES key size
		// (16, 24 or 32 bytes), or init throws.
		byte[] key = ConfigUtil.getInstance().findValueByKey("aes_key").getBytes("UTF-8");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		return cipher;
	}
}
