/*
 * Checks that a typed phone number has the mainland mobile shape; null gives false.
 */
package cn.rentetix.client.common;

/**
 * Checks of what users type.
 */
public class InputValidator {

    /** An 11-digit mainland mobile number: 1, then 3 to 9, then nine digits. */
    public static boolean isValidPhoneNumber(String phoneNumber) {
        return phoneNumber != null && phoneNumber.matches("1[3-9]\\d{9}");
    }
}
