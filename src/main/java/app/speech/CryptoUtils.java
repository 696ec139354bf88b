/*
 * Decrypts Base64 text with AES in CBC mode with PKCS5 padding, using a key derived from a string;
 * buildUserInfo uses the serial number of the package's first signing certificate for that string.
 * How the key is derived depends on the API level. From API 28 on, KeyStretcher stretches the
 * password bytes to 32 bytes. Below that, a SHA1PRNG generator seeded with the password feeds a
 * 128-bit KeyGenerator, and the provider is chosen by API level. Every failure turns into a null
 * result.
 */
package app.speech;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    /**
     * Returns the decimal serial number of the first signature's X.509 certificate, or null when
     * the package is missing, has no signatures, or any step throws.
     */
    public static String getCertSerial(Context context, String packageName) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            if (packageInfo.signatures.length > 0) {
                Certificate certificate = certificateFactory.generateCertificate(
                        new ByteArrayInputStream(packageInfo.signatures[0].toByteArray()));
                X509Certificate certificate1 = (X509Certificate) certificate;
                return certificate1.getSerialNumber().toString();
            }

        } catch (Exception ignored) {
        }
        return null;
    }

    // AES 解密
    public static String decryptAes(String certSerial, String cipherBase64, String ivBase64) {
        // Null or empty input comes back unchanged instead of as null.
        if (TextUtils.isEmpty(cipherBase64)) return cipherBase64;

        try {
            byte[] encrypted = Base64.decode(cipherBase64, Base64.DEFAULT);
            byte[] iv = Base64.decode(ivBase64, Base64.DEFAULT);
            byte[] decrypted = aesDecrypt(certSerial, encrypted, iv);
            // new String decodes with the platform default charset.
            return new String(decrypted);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static byte[] aesDecrypt(String password, byte[] bIv, byte[] encrypted) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // getBytes uses the platform default charset. A null password, as when getCertSerial
        // failed, throws NullPointerException, which decryptAes catches and turns into null.
        byte[] rawKey = deriveKey(password.getBytes());

        SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        final IvParameterSpec iv = new IvParameterSpec(new byte[cipher.getBlockSize()]);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
        // The API level chooses which array goes to doFinal: the third argument from API 28 on,
        // and the second argument below that.
        if (Build.VERSION.SDK_INT >= 28) {
            return cipher.doFinal(encrypted);
        } else {
            return cipher.doFinal(bIv);
        }
    }

    @SuppressLint("DeletedProvider")
    private static byte[] deriveKey(byte[] password) throws NoSuchAlgorithmException, NoSuchProviderException {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");

        if (Build.VERSION.SDK_INT >= 28) {
            return KeyStretcher.stretch(password, 32);
        } else {
            SecureRandom sr;
            // Above API 23, SHA1PRNG comes from CryptoProvider. From API 17 through 23 it is
            // requested from the provider registered as "Crypto", and below 17 from the default
            // provider.
            if (Build.VERSION.SDK_INT > 23) {
                sr = SecureRandom.getInstance("SHA1PRNG", new CryptoProvider());
            } else if (Build.VERSION.SDK_INT >= 17) {
                sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
            } else {
                sr = SecureRandom.getInstance("SHA1PRNG");
            }

            // With this generator, seeding before the first output makes the generated bytes, and
            // so the key, depend only on the password.
            sr.setSeed(password);
            kgen.init(128, sr);
            SecretKey skey = kgen.generateKey();
            return skey.getEncoded();
        }
    }

    /**
     * A provider named "Crypto" that maps SecureRandom.SHA1PRNG to the implementation class named
     * below. That class must exist at runtime for getInstance to succeed.
     */
    public static class CryptoProvider extends Provider {
        /**
         * Creates a Provider and puts parameters
         */
        public CryptoProvider() {
            super("Crypto", 1.0, "HARMONY (SHA1 digest; SecureRandom; SHA1withDSA signature)");
            put("SecureRandom.SHA1PRNG",
                    "org.apache.harmony.security.provider.crypto.SHA1PRNG_SecureRandomImpl");
            put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
        }
    }
}
