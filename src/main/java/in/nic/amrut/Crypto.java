/*
 * Encrypts and decrypts short strings with AES-CBC. encrypt emits Base64 without line breaks and
 * decrypt reads it back, so a value can round-trip through a string preference.
 */
package in.nic.amrut;

import android.util.Base64;
import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in CBC mode with PKCS5 padding for the stored OTP. Key and IV are the 16 bytes of the given
 * strings; the cipher text travels as Base64.
 */
public class Crypto {

	public String encrypt(String text, String key, String iv) throws Exception {
		Cipher cipher = cipher(Cipher.ENCRYPT_MODE, key, iv);
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	/**
	 * Returns null when the text cannot be decrypted with this key and IV.
	 */
	public String decrypt(String text, String key, String iv) {
		try {
			Cipher cipher = cipher(Cipher.DECRYPT_MODE, key, iv);
			return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
		} catch (Exception e) {
			// Every failure ends here and gives null: bad Base64, a key or IV of the wrong length,
			// or a padding error from a wrong key. A wrong key can also pass the padding check and
			// return garbled text instead of null.
			Log.d("Crypto", "Exception");
			return null;
		}
	}

	private Cipher cipher(int mode, String key, String iv) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// Key and IV are the UTF-8 bytes of the strings. The IV must encode to exactly 16 bytes
		// and the key to 16, 24 or 32; any other length makes init throw.
		cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"),
				new IvParameterSpec(iv.getBytes("UTF-8")));
		return cipher;
	}
}
