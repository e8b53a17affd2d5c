package com.zaltetor.jzkmarketing.entity;

/**
 * Formatters that bind expressions ("@:method") and screens call on field values.
 */
public class FieldInterceptor {

    /** A card number with all but its last four digits hidden. */
    public static String bankCard(String no) {
        // Four digits or fewer are returned unchanged. A longer number always gets three masked
        // groups, so "1234567890" becomes "**** **** **** 7890".
        if (no == null || no.length() <= 4) return no;
        return "**** **** **** " + no.substring(no.length() - 4);
    }

    /** Whether an employee's state is frozen (90; 100 is active). */
    public static boolean isFrozen(String state) {
        return "90".equals(state);
    }
}
