/*
 * Reads the serial number of a package's signing certificate, and decrypts Base64 strings with an
 * AES key derived from a serial string. decryptString decodes two ciphertexts, and aesDecrypt uses
 * the padded one on API 28 and later and the raw one before. deriveAesKey changes scheme at the
 * same level: it takes 32 bytes from KeyDerivator on Android P and later, and a 128-bit key from a
 * seeded SHA1PRNG on older releases. Decryption uses AES/CBC/PKCS5Padding with a zero-filled IV
 * one block long.
 */
package com.elvator.inputmethod;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SignatureCrypto {
	
	/**
	 * Parses only the first signature as an X.509 certificate and returns its serial in decimal.
	 * No signatures, or any exception such as an unknown package, gives null.
	 */
	public static String getSignatureSerial(Context context, String packageName) {
		try {
			Signature[] signatures = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
			CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
  			if (signatures.length > 0) { 
  				X509Certificate certificate = (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(signatures[0].toByteArray()));
  				return certificate.getSerialNumber().toString();
  			} 
		} catch (Exception e) {
  		} 
		return null;
  	}

	/**
	 * Null or empty raw input is returned as is, and any decoding or decryption failure is printed
	 * and gives null. The plaintext bytes become a String in the platform default charset.
	 */
	public static String decryptString(String  md5Serial, String raw, String padded) {
		if (TextUtils.isEmpty(raw)) return raw;
		try {
			byte[] raw_bytes = Base64.decode(raw, Base64.DEFAULT);
			byte[] padded_bytes = Base64.decode(padded, Base64.DEFAULT);

			byte[] result = SignatureCrypto.aesDecrypt(md5Serial, raw_bytes, padded_bytes);
			return  new String(result);
		 }
		 catch (Exception e) {
			 e.printStackTrace();
		}
		return null;
	}

	private static byte[]  aesDecrypt(String   serial, byte[] raw_bytes, byte[] padded_bytes)
			throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		// The serial string becomes seed bytes in the platform default charset.
		byte[] keyBytes = deriveAesKey(serial.getBytes());
		
		SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
		String  ALGORITHM = "AES/CBC/PKCS5Padding";
		Cipher  cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));

		// API 28 is Android P, the same point where deriveAesKey switches scheme, so each input
		// must match the key of the releases that read it.
		byte[] encrypted = Build.VERSION.SDK_INT >= 28 ? padded_bytes : raw_bytes;
		return cipher.doFinal(encrypted);
	}
	
	@SuppressLint("DeletedProvider")
	private static byte[] deriveAesKey(byte[] serial) throws NoSuchAlgorithmException, NoSuchProviderException {
		byte[] keyBytes = null;
		
		KeyGenerator keyGen = KeyGenerator.getInstance("AES");
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			//Android P 及以上版本
			keyBytes = KeyDerivator.derive(serial, 32);
		}else{
			SecureRandom secureRandom = null;
			// Above M, SHA1PRNG comes from the CryptoSecureRandomProvider defined below; from API
			// 17 to M, from a provider registered as Crypto; earlier, from the default provider.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
				secureRandom = SecureRandom.getInstance("SHA1PRNG", new SignatureCrypto.CryptoSecureRandomProvider());
			}else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				secureRandom = SecureRandom.getInstance("SHA1PRNG", "Crypto");
			} else {
				secureRandom = SecureRandom.getInstance("SHA1PRNG");
			}
			// The generator is seeded before any output is drawn, so the key it yields depends on
			// the serial bytes.
			secureRandom.setSeed(serial);
			keyGen.init(128, secureRandom);
			
			keyBytes = keyGen.generateKey().getEncoded();
		}
		return keyBytes;
	}
	
	/**
	 * Provider named Crypto, version 1.0, that maps SHA1PRNG to a Harmony implementation class by
	 * name. If that class cannot be loaded, getInstance throws and decryptString returns null.
	 */
	public static class CryptoSecureRandomProvider extends Provider {
		public CryptoSecureRandomProvider() {
			super("Crypto", 1.0, "HARMONY (SHA1 digest; SecureRandom; SHA1withDSA signature)");
			put("SecureRandom.SHA1PRNG",    "org.apache.harmony.security.provider.crypto.SHA1PRNG_SecureRandomImpl");
			put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
		}
	}
}
