/*
 * Holds the pinyin spelling of a title and its one-letter sort key, which PinyinComparator orders
 * by. genrateSortLetters fills both from a CharacterParser once and keeps them afterwards, and the
 * class is Serializable so the values travel with a serialized object.
 */
package com.app.contacts;

import android.text.TextUtils;

import com.app.log.PLog;

import java.io.Serializable;

public class PinyinBean
        implements Serializable
{

    // /汉字转拼音
    private String pinyin;// 拼音
    private String sortLetters;// 显示数据拼音的首字母
    private static final long serialVersionUID = 1L;

    public PinyinBean() {
    }

    /**
     * Copies both fields; a null source leaves them null.
     */
    PinyinBean(PinyinBean bean) {
        if (bean != null) {
            pinyin = bean.pinyin;
            sortLetters = bean.sortLetters;
        }
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void genrateSortLetters(CharacterParser parse, String title) {
        // Runs only while no sort letter is set and the title is non-empty. The pinyin's first
        // character, upper-cased, becomes the key if it is A–Z and "#" otherwise: pinyin
        // "zhangsan" gives "Z", "3abc" gives "#". If the pinyin is empty, the key keeps
        // getSelling's raw result.
        if (TextUtils.isEmpty(sortLetters)
                && !TextUtils.isEmpty(title)
                && !TextUtils.isEmpty(parse.toString())) {
            sortLetters = parse.getSelling(title);
            this.pinyin = parse.getSelling(title);
            if (!TextUtils.isEmpty(pinyin)) {
                String sortString = pinyin.substring(0, 1).toUpperCase();

                if (sortString.matches("[A-Z]")) {
                    sortLetters = sortString.toUpperCase();
                } else {
                    sortLetters = "#";
                }
            }
        }

        PLog.d("PinyinBean", "genrateSortLetters - title["
                + title + "] sortLetters[" + sortLetters
                + "] pinyin: [" + pinyin + "]");
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

}
