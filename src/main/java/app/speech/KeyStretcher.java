package app.speech;

import java.security.NoSuchAlgorithmException;

/**
 * The key stretching step of CryptoUtils' decryption of the credentials hidden in this app.
 * It derives nothing, on purpose: the project decodes none of its hidden strings. stretch always
 * throws NoSuchAlgorithmException (a GeneralSecurityException); CryptoUtils.decryptAes already
 * catches it and returns null, so the hidden credentials stay absent.
 */
public class KeyStretcher {

    public static byte[] stretch(byte[] seed, int keyBytes) throws NoSuchAlgorithmException {
        throw new NoSuchAlgorithmException("key stretching is not provided: hidden credentials are not decoded");
    }
}
