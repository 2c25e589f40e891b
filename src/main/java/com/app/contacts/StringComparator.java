package com.app.contacts;

import android.text.TextUtils;

import java.util.Comparator;

public class StringComparator
        implements Comparator<String>
{

    /**
     * Null or empty strings sort last, and strings starting with a letter sort before others.
     * Otherwise the first chars are compared case-insensitively, then by case: "apple" vs "Apple"
     * gives 'a'-'A' = 32, so "Apple" comes first. Only if the first chars are identical does it
     * fall back to compareTo on the whole strings.
     */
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
            char c1, c2;
            c1 = pinyin1.charAt(0);
            c2 = pinyin2.charAt(0);
            char c11 = c1, c12 = c2;

            c11 = Character.toLowerCase(c1);
            c12 = Character.toLowerCase(c2);

            boolean b1, b2;
            b1 = Character.isLetter(c1);
            b2 = Character.isLetter(c2);
            if (!b1 && b2) {
                ret = 1;
            } else if (b1 && !b2) {
                ret = -1;
            } else {
                if (c11 == c12) {
                    ret = c1 - c2;
                } else {
                    ret = c11 - c12;
                }
                if (ret == 0) {
                    ret = pinyin1.compareTo(pinyin2);
                }
            }
        }
        return ret;
    }

}
