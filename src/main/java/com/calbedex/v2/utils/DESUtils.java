/*
 * Encrypts and decrypts strings with DES, carrying ciphertext as upper-case hexadecimal text. An
 * instance holds a key string given at construction, used by the one-argument encrypt and decrypt
 * and as the fallback when the two-argument forms get a null or empty key. Each call builds a new
 * Cipher through getCipher, and every failure is swallowed so the method returns null instead.
 * Byte2Hex and String2Byte convert between the cipher's bytes and the hex text.
 */
package com.calbedex.v2.utils;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 加密工具类
 */
public class DESUtils {
	
	public static final String KEY_ALGORITHM = "DES";

	private static final String DEFAULT_CIPHER_ALGORITHM = "DES"; 
	
	private String secureSecretKey = "your_key";
	
	/**
	 * getCipher reads this string's bytes as the DES key, so it needs at least 8 bytes to be
	 * usable.
	 */
	public DESUtils(String pwd){
		this.secureSecretKey=pwd;
	}
	
	/**
	 * 使用自定义密码加密
	 * 
	 * @param src
	 *            数据源
	 * @param key
	 *            密钥，长度至少为8
	 * @return 加密后的数据
	 */
	public String encrypt(String src, String key) {
		String encryResult = null;
		if(null == key || "".equals(key) || key.length() == 0){
		    key = secureSecretKey;
		}
		try {
			Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, key);
			// src.getBytes() here and new String(...) in decrypt both use the platform default
			// charset, so both ends must share it.
			encryResult = Byte2Hex(cipher.doFinal(src.getBytes()));
		} catch (Exception e) {

		}
		return encryResult;
	}
	
	/**
	 * 使用默认密码加密
	 * 
	 * @param src
	 *            数据源
	 * @return 加密后的数据
	 */
	public String encrypt(String src){
	    String encryResult = null;
        try {
            Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, secureSecretKey);
            encryResult = Byte2Hex(cipher.doFinal(src.getBytes()));
        } catch (Exception e) {

        }
        return encryResult;
	}

	/**
	 * 使用自定义密码解密
	 * 
	 * @param src
	 *            数据源
	 * @param key
	 *            密钥，长度至少为8
	 * @return 解密后的原始数据
	 */
	public String decrypt(String src, String key) {
		String decryResult = null;
		if(null == key || "".equals(key) || key.length() == 0){
		    key = secureSecretKey;
        }
		try {
			byte[] encryKeyBytes = String2Byte(src);
			Cipher cipher = getCipher(Cipher.DECRYPT_MODE, key);
			decryResult = new String(cipher.doFinal(encryKeyBytes));
		} catch (Exception e) {

		}
		return decryResult;
	}
	
	public String decrypt(String src){
	    String decryResult = null;
        try {
            byte[] encryKeyBytes = String2Byte(src);
            Cipher cipher = getCipher(Cipher.DECRYPT_MODE, secureSecretKey);
            decryResult = new String(cipher.doFinal(encryKeyBytes));
        } catch (Exception e) {

        }
        return decryResult;
	}

	/**
	 * 获取加解密器
	 * 
	 * @param opmode
	 *            CipherMode
	 * @param key
	 *            密钥，长度至少为8
	 * @return 加密/解密器
	 * @throws Exception
	 */
	public static Cipher getCipher(int opmode, String key) throws Exception {
		// A freshly allocated 8-byte array serves as the IV, so every call with a given key uses
		// the same IV.
		byte[] IV = new byte[8];
		AlgorithmParameterSpec paramSpec = new IvParameterSpec(IV);
		// DESKeySpec uses the first 8 bytes of the key and throws if there are fewer; the
		// exception propagates, and encrypt and decrypt turn it into null.
		DESKeySpec dks = new DESKeySpec(key.getBytes());
		SecretKeyFactory keyFactory = SecretKeyFactory
				.getInstance(KEY_ALGORITHM);
		SecretKey securekey = keyFactory.generateSecret(dks);

		Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
		cipher.init(opmode, securekey, paramSpec);

		return cipher;
	}

	/**
	 * 字节转为十六进制
	 * 
	 * @param bb
	 *            字节
	 * @return 十六进制数
	 */
	public static String Byte2Hex(byte[] bb) {
		StringBuilder buff = new StringBuilder(bb.length);
		for (int i = 0; i < bb.length; i++) {
			// Masking with 0xFF maps a negative byte into 0-255 and the zero pad keeps every byte
			// at two digits: byte -1 gives FF and byte 10 gives 0A.
			String sTemp = Integer.toHexString(0xFF & bb[i]);
			if (sTemp.length() < 2)
			    buff.append(0);
			buff.append(sTemp.toUpperCase());
		}

		return buff.toString();
	}

	/**
	 * 十六进制转为字节序
	 * 
	 * @param src
	 *            十六进制数
	 * @return 字节序
	 */
	public static byte[] String2Byte(String src) {
		int m = 0;
		// Two characters make one byte, so a trailing odd character is ignored; for example 3F
		// gives 3 << 4 | 15 = 63.
		int iLen = src.length() / 2;
		byte[] result = new byte[iLen];
		char[] achar = src.toString().toCharArray();

		for (int i = 0; i < iLen; i++) {
			m = i * 2 + 1;
			result[i] = (byte) (Char2Byte(achar[i * 2]) << 4 | Char2Byte(achar[m]));
		}

		return result;
	}

	/**
	 * 字符转为字节
	 * 
	 * @param c
	 *            字符
	 * @return 字节
	 */
	private static byte Char2Byte(char c) {

		// A digit's position in this table is its value, so only 0-9 and upper-case A-F decode as
		// hex digits.
		return (byte) "0123456789ABCDEF".indexOf(c);
	}
}
