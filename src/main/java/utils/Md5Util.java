/*
 * Returns the 32-character lowercase hex MD5 digest of a string's bytes in the platform default
 * charset, or null if MD5 is unavailable.
 */
package utils;

import java.security.MessageDigest;

public class Md5Util {

    public static String md5(String string) {
        byte[] input = string.getBytes();
        char[] hexDigits = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(input);
            byte[] dataDigest = md5.digest();
            char[] str = new char[32];
            int k = 0;
            for (int n = 0; n < 16; n ++) {
                byte byte0 = dataDigest[n];
                // Each byte gives two hex digits, high nibble first; & 0xf drops the sign-extended
                // bits that >>> keeps from a negative byte, so 0xAB yields "ab".
                str[k ++] = hexDigits[(byte0 >>> 4) & 0xf];
                str[k ++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
