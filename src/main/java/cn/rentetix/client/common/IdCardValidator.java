/*
 * Validates an ID number in three steps: the shape by regex, the birth date by a strict parse of
 * characters 7 to 14, then the weighted check character.
 */
package cn.rentetix.client.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Checks a mainland resident ID number: 18 characters, a real birth date at 7 to 14, and the
 * check character of GB 11643 at the end.
 */
public class IdCardValidator {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECKS = "10X98765432";

    public static boolean isValid(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Strict parsing rejects dates such as 19990230 that lenient parsing would roll over into
        // March.
        format.setLenient(false);
        try {
            format.parse(id.substring(6, 14));
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // The regex has already made these 17 characters digits. Each is multiplied by its
            // weight, and sum % 11 indexes CHECKS: a remainder of 2 requires X, and a lower-case x
            // also passes through toUpperCase.
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECKS.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }
}
