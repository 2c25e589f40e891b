/*
 * Compares two pinyin strings mostly by their first character: empty strings go last, strings
 * starting with a letter come before the rest, and first characters compare ignoring case, falling
 * back to String.compareTo on a tie.
 */
package com.app.contacts;

import android.text.TextUtils;

import java.util.Comparator;

public class StringComparator
        implements Comparator<String>
{

    @Override
    public int compare(String object1, String object2) {
        int ret = 0;
        String pinyin1 = object1;
        String pinyin2 = object2;

        if (TextUtils.isEmpty(pinyin1)) {
            if (!TextUtils.isEmpty(pinyin2)) {
                ret = 1;
            }
        } else if (TextUtils.isEmpty(pinyin2)) {
            ret = -1;
        } else {
            char first1, first2;
            first1 = pinyin1.charAt(0);
            first2 = pinyin2.charAt(0);
            char lower1 = first1, lower2 = first2;

            lower1 = Character.toLowerCase(first1);
            lower2 = Character.toLowerCase(first2);

            boolean letter1, letter2;
            letter1 = Character.isLetter(first1);
            letter2 = Character.isLetter(first2);
            if (!letter1 && letter2) {
                ret = 1;
            } else if (letter1 && !letter2) {
                ret = -1;
            } else {
                if (lower1 == lower2) {
                    // Same letter in a different case: the raw chars decide, so for "ba" against
                    // "Bz" the result is 98 - 66 = 32 and "Bz" comes first.
                    ret = first1 - first2;
                } else {
                    ret = lower1 - lower2;
                }
                if (ret == 0) {
                    // Only identical first characters reach here, e.g. "li" against "liu", which
                    // compareTo puts "li" first.
                    ret = pinyin1.compareTo(pinyin2);
                }
            }
        }
        return ret;
    }

}
