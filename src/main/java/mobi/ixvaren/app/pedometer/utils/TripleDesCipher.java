/*
 * Encrypts and decrypts byte arrays with Triple DES, using the JCE "DESede" transformation with
 * the provider's default mode and padding. The 24-byte key is built from a fixed password string.
 * Both methods print any exception and return null instead of throwing, so callers must check for
 * null.
 */
package mobi.ixvaren.app.pedometer.utils;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class TripleDesCipher {
    /**
     * Always produces 24 bytes. A shorter UTF-8 password is copied in and the rest left zero; a
     * longer one is cut to its first 24 bytes. For example, a 10-byte password yields those 10
     * bytes followed by 14 zeros.
     */
    public static byte[] toKeyBytes(String password) {
        byte[] key = new byte[24];
        byte[] pwd = password.getBytes(StandardCharsets.UTF_8);
        if(key.length > pwd.length){//填充余位
            System.arraycopy(pwd, 0, key, 0, pwd.length);
        }else{//截取必要位
            System.arraycopy(pwd, 0, key, 0, key.length);
        }
        return key;
    }

    public static byte[] decrypt(byte[] content) {
        byte[] result = null;
        try {
            final String serviceSecretKey = "YOUR_SECRET_KEY";
            // The key is rebuilt on every call, and decrypt only succeeds on data encrypted with
            // the same password.
            SecretKey key = new SecretKeySpec(toKeyBytes(serviceSecretKey), "DESede");
            Cipher _cipher = Cipher.getInstance("DESede");
            _cipher.init(Cipher.DECRYPT_MODE, key);
            // A wrong key or malformed input fails here, and the method returns null.
            result = _cipher.doFinal(content);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    public static byte[] encrypt(byte[] content) {
        byte[] result = null;
        try {
            final String serviceSecretKey = "YOUR_SECRET_KEY";
            SecretKey key = new SecretKeySpec(toKeyBytes(serviceSecretKey), "DESede");
            Cipher _cipher = Cipher.getInstance("DESede");
            _cipher.init(Cipher.ENCRYPT_MODE, key);
            result = _cipher.doFinal(content);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
