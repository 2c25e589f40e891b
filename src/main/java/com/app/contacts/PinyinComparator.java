/*
 * Orders beans by sort letter: empty letters first, then "#", then letters in String order; beans
 * with the same letter are ordered by full pinyin through StringComparator.
 */
package com.app.contacts;

import android.text.TextUtils;

import java.util.Comparator;

/**
 * 按拼音首字母排序，首字母为空或为#的排在前面
 * 
 */
public class PinyinComparator
        implements Comparator<PinyinBean>
{

    private static StringComparator sStringComparator = new StringComparator();

    @Override
    public int compare(PinyinBean o1, PinyinBean o2) {
        int ret = -1;
        String pinyin1 = o1.getSortLetters();
        String pinyin2 = o2.getSortLetters();

        if (TextUtils.isEmpty(pinyin1)) {
            ret = TextUtils.isEmpty(pinyin2) ? 0 : -1;
        } else if (TextUtils.isEmpty(pinyin2)) {
            ret = 1;
        } else if (pinyin1.equals(pinyin2)) {
            // Example: "Z" against "Z" falls through to the full pinyin, while "A" against "B"
            // returns a negative value from compareTo.
            ret = sStringComparator.compare(o1.getPinyin(), o2.getPinyin());
        } else if ("#".equals(pinyin1) && !"#".equals(pinyin2)) {
            ret = -1;
        } else if ("#".equals(pinyin2) && !"#".equals(pinyin1)) {
            ret = 1;
        } else {
            ret = pinyin1.compareTo(pinyin2);
        }
        return ret;
    }

}
