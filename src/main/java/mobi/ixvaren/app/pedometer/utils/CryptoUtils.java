/*
 * Encrypts and decrypts byte arrays with DESede (triple DES). Both methods build a key from the
 * same fixed string through toKeyBytes, so decrypt reverses encrypt. Each returns null instead of
 * throwing when anything fails.
 */
package mobi.ixvaren.app.pedometer.utils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * DESede 加解密工具类
 */
public class CryptoUtils {

  /**
   * <p>
   * 描述：DESede 加密
   * </p>
   * 
   * @param msg 消息
   * @return 加密结果，失败时为 null
   */
  public static byte[] encrypt(byte[] msg) {

    try {
      // The key is rebuilt on every call; decrypt at the line below must derive it the same way,
      // or ciphertext will not decrypt.
      SecretKeySpec secretKey = new SecretKeySpec(toKeyBytes("PLACEHOLDER_KEY"), "DESede");
      // With only the algorithm name, the mode and padding come from the provider's default for
      // "DESede".
      Cipher cipher = Cipher.getInstance("DESede");
      cipher.init(Cipher.ENCRYPT_MODE, secretKey);
      return cipher.doFinal(msg);
    }
    catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    catch (NoSuchPaddingException e) {
      e.printStackTrace();
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    // Reached after any caught exception, including a null msg or bad padding on decrypt, so
    // callers must check for null.
    return null;
  }

  /**
   * <p>
   * 描述：DESede 解密
   * </p>
   * 
   * @param msg 消息
   * @return 解密结果，失败时为 null
   */
  public static byte[] decrypt(byte[] msg) {

    try {
      SecretKeySpec secretKey = new SecretKeySpec(toKeyBytes("PLACEHOLDER_KEY"), "DESede");
      Cipher cipher = Cipher.getInstance("DESede");
      cipher.init(Cipher.DECRYPT_MODE, secretKey);
      return cipher.doFinal(msg);
    }
    catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    catch (NoSuchPaddingException e) {
      e.printStackTrace();
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * 
   * <p>描述：将密钥字符串转为24字节的数组，不足补0，超出截断</p>
   * @param keyStr  键
   * @return
   * @throws UnsupportedEncodingException
   */
  public static byte[] toKeyBytes(String keyStr)
      throws UnsupportedEncodingException {
    byte[] keyBytes = new byte[24]; // 声明一个24字节的数组，默认里面都是0
    // The length is counted in UTF-8 bytes, so a character outside ASCII takes several of the 24
    // slots.
    byte[] temp = keyStr.getBytes("UTF-8"); // 将字符串转成字节数组

    /*
     * 执行数组拷贝
     * System.arraycopy(源数组，从源数组哪里开始拷贝，目标数组，拷贝多少位)
     */
    if (keyBytes.length > temp.length) {
      // 如果temp不够24字节，则拷贝temp数组整个长度的内容到keyBytes数组中
      System.arraycopy(temp, 0, keyBytes, 0, temp.length);
    }
    else {
      // 如果temp不少于24字节，则拷贝temp数组24个长度的内容到keyBytes数组中
      System.arraycopy(temp, 0, keyBytes, 0, keyBytes.length);
    }
    // A 10-byte string fills slots 0 to 9 and leaves 10 to 23 as zero; a 30-byte string keeps only
    // its first 24 bytes.
    return keyBytes;
  }
}
