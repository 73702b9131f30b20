/*
 * Joins two byte arrays into a new array holding b1's bytes followed by b2's, without changing
 * either input.
 */
package mobi.ixvaren.app.pedometer.utils;

public class ByteUtils {

	public static byte[] concat(byte[] b1, byte[] b2) {

		byte[] buf = new byte[b1.length + b2.length];

		for (int j = 0; j < buf.length; j++) {
			if (j < b1.length) {
				buf[j] = b1[j];
			} else {
				buf[j] = b2[j - b1.length];
			}
		}

		return buf;
	}
}
