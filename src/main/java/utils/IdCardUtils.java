package utils;

import com.belmero.java.util.ValueConverter;

import java.util.Calendar;
import java.util.Date;

public class IdCardUtils {

    private static final int[] idWeights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final int[] checkCodes = {1, 0, 'X' - '0', 9, 8, 7, 6, 5, 4, 3, 2};

    /**
     * Requires an 18-character number (17 digits, then a digit or X) whose birth date (characters
     * 6 to 13, yyyyMMdd) lies 15 to 120 years back and whose last character matches the check code.
     */
    public static boolean isValidIdCard(String idCardNumber) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(DateUtil.now());
            calendar.add(Calendar.YEAR, -120);
            Date minBirthDate = calendar.getTime();
            calendar.setTime(DateUtil.now());
            calendar.add(Calendar.YEAR, -15);
            Date maxBirthDate = calendar.getTime();

            String datePartStr = idCardNumber.substring(6, 14);
            Date birthDate = DateUtil.parseWithPattern("yyyyMMdd", datePartStr);
            // Relied on to throw when the date is out of range; the catch then returns false.
            ValueConverter.toDateInRange(birthDate, minBirthDate, maxBirthDate);

            return idCardNumber.matches("^[0-9]{17}[0-9Xx]$") && (calculateCheckCode(idCardNumber) == (Character.toUpperCase(idCardNumber.charAt(idCardNumber.length() - 1)) - '0'));
        } catch (Exception ex) {
            return false;
        }
    }

    private static int calculateCheckCode(String idCardNumber) {
        int sum = 0;
        int length = 17;//only the first 17 digits
        for (int i = 0; i < length; i++) {
            sum += Integer.parseInt(idCardNumber.substring(i, i + 1)) * idWeights[i];
        }
        // The weighted sum of the first 17 digits mod 11 indexes checkCodes, e.g. a sum of 13
        // gives index 2.
        return checkCodes[sum % 11];
    }
}
