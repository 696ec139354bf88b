package com.elvator.inputmethod;

import java.security.NoSuchAlgorithmException;

/**
 * Derives nothing. SignatureCrypto asks it, from Android P on, for the key that would unlock a
 * string hidden in the program and bound to the maker's signing certificate. No derivation is
 * written here on purpose: every call throws NoSuchAlgorithmException (a
 * GeneralSecurityException), which SignatureCrypto.decryptString already catches, so the hidden
 * string stays hidden and decryptString returns null.
 */
public class KeyDerivator {

	public static byte[] derive(byte[] seed, int length) throws NoSuchAlgorithmException {
		throw new NoSuchAlgorithmException("no key derivation for " + length + "-byte keys");
	}
}
