/*
 * Names a card's scheme by testing its leading digits against each scheme's ranges in a fixed
 * order, and the first match wins.
 */
package com.quatalor.core.validator;

/**
 * The card scheme of a card number, from its first digits.
 */
public class CreditcardTypeValidator {

    /** "Visa", "MasterCard", "American Express", "Diners Club", "Discover", "JCB", "Maestro"; null if none fits. */
    public static String getCreditcardType(String number) {
        // Only 2 to 19 plain digits are accepted, so a number with spaces or dashes, like "4111
        // 1111", gives null.
        if (number == null || !number.matches("\\d{2,19}")) {
            return null;
        }
        if (number.startsWith("4")) {
            return "Visa";
        } else if (number.matches("5[1-5].*|2(2[2-9]|[3-6]\\d|7[01]|720).*")) {
            return "MasterCard";
        } else if (number.matches("3[47].*")) {
            return "American Express";
        } else if (number.matches("3(0[0-5]|[689]).*")) {
            return "Diners Club";
        } else if (number.matches("6(011|5|4[4-9]).*")) {
            return "Discover";
        } else if (number.matches("35(2[89]|[3-8]).*")) {
            return "JCB";
        } else if (number.matches("(5018|5020|5038|6304|6759|676[1-3]).*")) {
            return "Maestro";
        }
        return null;
    }
}
