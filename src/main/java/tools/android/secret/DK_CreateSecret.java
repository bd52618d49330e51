package tools.android.secret;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * DES keyed by the bytes of a key string; the cipher text travels as Base64 text.
 */
public class DK_CreateSecret {
	private static Cipher GetCipher(int mode, String key) throws Exception {
		DESKeySpec spec = new DESKeySpec(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(spec));
		return cipher;
	}

	/** Returns the Base64 text of the cipher, or null when it can't be made. */
	public static String EncryptByDESFromStringKey(String data, String key) {
		try {
			byte[] b = GetCipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes("UTF-8"));
			return new String(Base64.encodeBase64(b), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/** Returns the plain text, or null when the text does not decrypt with the key. */
	public static String DecryptByDESFromStringKey(String data, String key) {
		try {
			byte[] b = GetCipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decodeBase64(data.getBytes("UTF-8")));
			return new String(b, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
