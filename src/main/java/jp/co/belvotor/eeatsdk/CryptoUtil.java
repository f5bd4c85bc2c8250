package jp.co.belvotor.eeatsdk;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signatures and encryption of the values the trackers send, as lower-case hex.
 */
public class CryptoUtil {

	private static final int AES_BLOCK_SIZE = 16;

	/**
	 * Signs the UTF-8 bytes with the key's UTF-8 bytes; the 32-byte HMAC becomes 64 hex chars. Any
	 * error gives "".
	 */
	public static String signHmacSha256(String data, String key) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
			return toHex(mac.doFinal(data.getBytes("UTF-8")));
		} catch (Exception e) {
			EeatLogger.e("HMAC error:" + e.getMessage());
			return "";
		}
	}

	/**
	 * AES/CBC/PKCS5Padding; the key and IV are the given strings' bytes cut or padded with zeros to
	 * AES's 16 bytes. A null text gives "".
	 */
	public static String encryptAes(String text, String key, String iv) {
		if (text == null) {
			return "";
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(fitBlock(key), "AES"), new IvParameterSpec(fitBlock(iv)));
			return toHex(cipher.doFinal(text.getBytes("UTF-8")));
		} catch (Exception e) {
			EeatLogger.e("AES error:" + e.getMessage());
			return "";
		}
	}

	private static byte[] fitBlock(String value) throws Exception {
		// Keeps the first 16 bytes: a 20-byte key loses its last 4, and a 5-byte key gets 11 zero
		// bytes. A non-ASCII char counts by its UTF-8 bytes.
		return Arrays.copyOf(value.getBytes("UTF-8"), AES_BLOCK_SIZE);
	}

	private static String toHex(byte[] bytes) {
		StringBuilder builder = new StringBuilder();
		for (byte b : bytes) {
			// %02x on a byte keeps two digits even for negative bytes: -1 gives "ff", 10 gives
			// "0a".
			builder.append(String.format("%02x", b));
		}
		return builder.toString();
	}
}
