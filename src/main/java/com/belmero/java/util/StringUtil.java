/*
 * Small string and character helpers: a null-or-whitespace check, and a split of a char into its
 * high and low bytes.
 */
package com.belmero.java.util;

public class StringUtil {
    /**
     * 空白字符串检查
     *
     * @param str str
     * @return boolean
     */
    public static boolean isBlank(final String str) {
        if (str == null) {
            return true;
        }
        int strLen = str.trim().length();
        return strLen == 0;
    }

    public static byte[] toBytes(char ch) {
        byte[] b = new byte[2];
        // 高8位,右移8位，就是将该数字右移8位高8位空余部分用0补齐，剩余的8位是原数字的高8位
        b[0] = (byte) ((ch & 0xff00) >> 8);
        // 低8位，进行与运算，由于int类型的字节长度相较于char类型多了1倍，
        // 进行与运算后，与ff的高8位都是0，故为0。低8位任然是原数字的低8位
        b[1] = (byte) (ch & 0xff);
        return b;
    }

    /**
     * True when the high byte is zero, that is, when the char is at most 0xFF.
     */
    public static boolean isLatin1(char ch) {
        byte[] bytes = toBytes(ch);
        return bytes[0] == 0;
    }

}
