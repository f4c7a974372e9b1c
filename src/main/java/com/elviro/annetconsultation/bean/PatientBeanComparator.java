package com.elviro.annetconsultation.bean;

import java.util.Comparator;

/**
 * Orders patients by bedNo in natural order. Digit runs compare as numbers, so "2" < "10" and "A2"
 * < "A10". Digits sort before everything else, other symbols before letters, and letters ignore
 * case. A null bedNo sorts first. The fields below hold state for one compare call and are
 * overwritten by the next.
 */
public class PatientBeanComparator implements Comparator<PatientBean> {
    private String str1;
    private String str2;
    private int pos1;
    private int pos2;
    private int len1;
    private int len2;


    /**
     * Precondition: pos1 and pos2 both point at a digit. Longer significant runs are larger. Equal
     * runs compare digit by digit. On a full tie, the run with more leading zeros sorts first:
     * "007" vs "7" gives 1 - 3 = -2.
     */
    private int compareNumbers() {
        int start1 = pos1;

        // find the end of the digit run
        while (++pos1 < len1 && Character.isDigit(str1.charAt(pos1))) {
            // just iterate
        }

        // This count includes leading zeros and is used only for the final tie-break.
        int digits1 = pos1 - start1;

        // ignore leading zeroes
        while (start1 < pos1) {
            if (str1.charAt(start1) != '0') {
                break;
            }
            ++start1;
        }

        int start2 = pos2;

        // find the end of the digit run
        while (++pos2 < len2 && Character.isDigit(str2.charAt(pos2))) {
            // just iterate
        }

        int digits2 = pos2 - start2;

        // ignore leading zeroes
        while (start2 < pos2) {
            if (str2.charAt(start2) != '0') {
                break;
            }
            ++start2;
        }

        // check whether both strings have the same number of significant digits
        int diff = (pos1 - start1) - (pos2 - start2);
        if (diff != 0) {
            return diff;
        }

        // compare actual digits
        while (start1 < pos1 && start2 < pos2) {
            char ch1 = str1.charAt(start1++);
            char ch2 = str2.charAt(start2++);
            if ((diff = ch1 - ch2) != 0) {
                return diff;
            }
        }

        // unset indices
        --pos1;
        --pos2;

        // return difference in numbers of leading zeroes
        return digits2 - digits1;
    }

    /**
     * Both the upper-case and the lower-case forms are tried, so letters whose upper cases differ
     * but whose lower cases match still compare equal.
     */
    private int compareOther(boolean ignoreCase) {

        // get characters at current indices
        char ch1 = str1.charAt(pos1);
        char ch2 = str2.charAt(pos2);

        // check if they're equal
        if (ch1 == ch2) {
            return 0;
        }

        // check in case-insensitive mode
        if (ignoreCase) {

            // convert to upper case
            ch1 = Character.toUpperCase(ch1);
            ch2 = Character.toUpperCase(ch2);

            // compare
            if (ch1 != ch2) {

                // convert to lower case
                ch1 = Character.toLowerCase(ch1);
                ch2 = Character.toLowerCase(ch2);
            }
        }

        // return difference between chars
        return ch1 - ch2;
    }

    @Override
    public int compare(PatientBean object1, PatientBean object2) {
        str1 = object1.getBedNo();
        str2 = object2.getBedNo();

        // check for null references
        if (str1 == null) {
            return (str2 == null) ? (0) : (-1);
        } else if (str2 == null) {
            return 1;
        }

        // get string lengths
        len1 = str1.length();
        len2 = str2.length();

        // set indices begin from 0

        pos1 = pos2 = 0;

        // If the loop ends with diff still 0, the shorter string sorts first: "A1" < "A1B".
        int diff = 0;
        while ((diff == 0) && (pos1 < len1) && (pos2 < len2)) {

            // get current chars
            char ch1 = str1.charAt(pos1);
            char ch2 = str2.charAt(pos2);

            // check if both characters are digits
            if (Character.isDigit(ch1)) {
                if (Character.isDigit(ch2)) {
                    // both characters are digits
                    diff = compareNumbers();
                } else {
                    // only first is a digit
                    diff = -1;
                }
            } else {
                if (Character.isDigit(ch2)) {
                    // only second is a digit
                    diff = 1;
                } else if (Character.isLetter(ch1)) {
                    // first is a letter
                    if (Character.isLetter(ch2)) {
                        // both letters
                        diff = compareOther(true);
                    } else {
                        // only first is a letter
                        diff = 1;
                    }
                } else if (Character.isLetter(ch2)) {
                    // only second is a letter
                    diff = -1;
                } else {
                    // both are other characters
                    diff = compareOther(false);
                }
            }

            ++pos1;
            ++pos2;
        }

        // return value based on current state
        return (diff == 0) ? (len1 - len2) : (diff);
    }

}
