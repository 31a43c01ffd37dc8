/*
 * Validates an ID number in fifteen- or eighteen-character form through stages run in order:
 * length, allowed characters, a calendar date, and, for the eighteen-character form, a weighted
 * check character. Each stage runs only while valid is still true, and the first stage that fails
 * records its code in the instance's errorCode. isBlockedId then reports whether a valid number
 * contains any blacklist entry. The constructor trims the input and uppercases every 'x', so every
 * later check sees one form.
 */
package com.teltavel.plugin.compat;

import android.text.TextUtils;

import java.util.List;

public class IdCardValidator {
    private String idNumber = null;

    /**
     * Stays zero until isBlockedId records the failing stage: 1 empty, 2 wrong length, 3 bad
     * character, 4 bad date, 5 wrong check character.
     */
    private int errorCode = 0;

    /**
     * Returns true only when id passes every ID check below and contains at least one blacklist
     * entry after trimming, both compared in the normalized form with an uppercase 'X'. Invalid or
     * null input returns false.
     */
    public static boolean isBlockedId(String id, List<String> blacklist) {
        if(id == null) {
            return false;
        }
        boolean valid = true;
        IdCardValidator idVal = new IdCardValidator(id);
        if(idVal.isEmpty()) {
            valid = false;
            idVal.errorCode = 1;
        } else if(!idVal.hasValidLength()) {
            valid = false;
            idVal.errorCode = 2;
        } else {
            //非正则验证
            //1 验证前17位是否有效
            if(valid) {
                if(idVal.hasValidLength()) {
                    byte[] idDigits = idVal.idNumber.getBytes();

                    boolean numbersOnly = true;
                    // A fifteen-character number must contain digits only.
                    if(idVal.isFifteenDigits()) {
                        for(int i = 0; i < idDigits.length; i++) {
                            if(idDigits[i] < '0' || idDigits[i] > '9') {
                                numbersOnly = false;
                                break;
                            }
                        }
                    }

                    boolean allowedChar = true;
                    if(idVal.isEighteenDigits()) {
                        for(int i = 0; i < idDigits.length; i++) {
                            if(idDigits[i] < '0' || idDigits[i] > '9') {
                                // Only index 17, the last position, may hold a non-digit, and only
                                // 'X'; the constructor has already uppercased any lowercase x.
                                if(i != 17 || (idDigits[i] != 'X')) {
                                    allowedChar = false;
                                    break;
                                }
                            }
                        }
                    }

                    if(!(numbersOnly && allowedChar)) {
                        valid = false;
                        idVal.errorCode = 3;
                    }
                } else {
                    valid = false;
                    idVal.errorCode = 3;
                }
            }

            //2 验证日期
            if(valid) {
                int[] solarMonthDays = { 31,28,31,30,31,30,31,31,30,31,30,31 };
                int[] leapMonthDays = { 31,29,31,30,31,30,31,31,30,31,30,31 };

                // Month and day follow the six-character prefix and the year, which has two digits
                // in the short form and four in the long form.
                int month = Integer.parseInt(idVal.isFifteenDigits() ? idVal.idNumber.substring(8,10) : idVal.idNumber.substring(10,12));
                int day = Integer.parseInt(idVal.isFifteenDigits() ? idVal.idNumber.substring(10,12) : idVal.idNumber.substring(12,14));
                if(month <= 12 && month > 0) {
                    // The short form stores only two year digits and reads them as 19xx, so digits
                    // 85 give 1985.
                    int year = Integer.parseInt(idVal.isFifteenDigits() ? Strings.newBuilder("19").append(idVal.idNumber.substring(6,8)).toString() : idVal.idNumber.substring(6,10));
                    //判斷閏年
                    boolean leapYear = (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0) ? true : false;
                    // leapYear holds for years divisible by 4 but not by 100, or by 400: 2000 is a
                    // leap year and 1900 is not, so 29 February 1900 fails with code 4.
                    if(leapYear) {
                        if(day > leapMonthDays[month - 1] || day <= 0) {
                            valid = false;
                        }
                    } else {
                        if(day > solarMonthDays[month - 1] || day <= 0) {
                            valid = false;
                        }
                    }
                } else {
                    valid = false;
                }
                if(!valid) {
                    idVal.errorCode = 4;
                }
            }

            //3 验证最后一位
            if(valid) {
                // Only the eighteen-character form carries a check character; fifteen-character
                // numbers pass this stage without one.
                if(idVal.isEighteenDigits()) {
                    String lastCode = !idVal.hasValidLength() ? "" : idVal.idNumber.substring(idVal.idNumber.length() - 1);
                    lastCode = "x".equals(lastCode) ? "X" : lastCode;
                    String lastCalc = "";

                    if(idVal.hasValidLength()) {
                        String tempCode = idVal.isEighteenDigits() ? idVal.idNumber : idVal.idNumber.substring(0, 6) + "19" + idVal.idNumber.substring(6);
                        int[] wi = { 7,9,10,5,8,4,2,1,6,3,7,9,10,5,8,4,2,1 };
                        String[] vi = { "1","0","X","9","8","7","6","5","4","3","2" };
                        int sum = 0;
                        // Multiplies each of the first 17 digits by its weight and sums the
                        // products; the remainder modulo 11 indexes vi, so a sum of 100 gives
                        // remainder 1 and check character "0".
                        for(int i = 0; i < 17; i++) {
                            sum += Integer.parseInt(tempCode.substring(i, i + 1)) * wi[i];
                        }
                        lastCalc = vi[sum % 11];
                    }
                    // Compares as strings, so the last character must equal the computed one
                    // exactly.
                    if(!lastCode.equals(lastCalc)) {
                        valid = false;
                        idVal.errorCode = 5;
                    }
                }
            }
        }

        if(valid) {
            for(String blackIdNumber : blacklist) {
                // Matches a substring, so any entry contained in a valid number blocks it; entries
                // are trimmed and uppercased the same way the number is.
                if(idVal.idNumber.contains(blackIdNumber.trim().replace("x", "X"))) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isFifteenDigits() {
        // Checks the length only; isBlockedId runs the character checks.
        return (this.isEmpty() ? 0 : this.idNumber.length()) == 15;
    }

    public boolean isEighteenDigits() {
        return (this.isEmpty() ? 0 : this.idNumber.length()) == 18;
    }

    public IdCardValidator(String idNumber) {
        // trim throws on null, so the input must not be null; isBlockedId checks for null before
        // it constructs an instance.
        this.idNumber = idNumber.trim();
        if(!TextUtils.isEmpty(this.idNumber)) {
            this.idNumber = this.idNumber.replace("x", "X");
        }
    }

    private boolean hasValidLength() {
        return isFifteenDigits() || isEighteenDigits();
    }

    public boolean isEmpty() {
        if(this.idNumber == null) {
            return true;
        } else {
            // Text made only of whitespace counts as empty.
            return this.idNumber.trim().length() > 0 ? false : true;
        }
    }
}
