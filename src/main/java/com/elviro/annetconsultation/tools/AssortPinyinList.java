/*
 * Groups entries under an index letter. Both HashList instances are given getFirstChar as their
 * key function, so all entries are keyed the same way. A Chinese first character maps to the first
 * letter of its pinyin, an ASCII letter maps to its uppercase form, and anything else maps to "#".
 * The getters expose these groupings to callers.
 */
package com.elviro.annetconsultation.tools;

import android.util.Log;

import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.utils.StringUtil;
import com.github.promeg.pinyinhelper.Pinyin;

import java.util.Map;

/**
 * Function:拼音分组
 */
public class AssortPinyinList {

    private final HashList<String, UserBaseInfoBean> hashList = new HashList<>(new KeySort<String, UserBaseInfoBean>() {
        @Override
        public String getKey(String value) {
            return getFirstChar(value);
        }
    });


    private final HashList<String, Map<String, String>> hashMap = new HashList<>(new KeySort<String, Map<String, String>>() {
        @Override
        public String getKey(String map) {
            return getFirstChar(map);
        }
    });

    /**
     * Only the first character counts. For example, "zhang" gives "Z", "3abc" gives "#", and a
     * Chinese name gives the first letter returned by Pinyin.toPinyin for its first character. A
     * null or empty string gives "".
     */
    public String getFirstChar(String str) {
        if (StringUtil.StringisEmpty(str)) {
            return "";
        }
        char firstChar = str.charAt(0);
        String pinyinStr = Pinyin.toPinyin(firstChar);
        String firstStr;
        if (Pinyin.isChinese(firstChar)) {
            firstStr = String.valueOf(pinyinStr.charAt(0));
        } else {
            char a = 'a';
            char z = 'z';
            char A = 'A';
            char Z = 'Z';
            int s = 0;
            Log.e("a", (int) a + "--");
            Log.e("z", (int) z + "--");
            Log.e("A", (int) A + "--");
            Log.e("Z", (int) Z + "--");
            Log.e("Z", (char) s + "--");
            if (firstChar >= 'a' && firstChar <= 'z') {
                // Subtracting 32 maps ASCII lowercase to uppercase; for example, 'b' (98) becomes
                // 'B' (66). Other characters fall through to the range check below.
                firstChar = (char) (firstChar - 32);
            }
            if (firstChar >= 'A' && firstChar <= 'Z') {
                firstStr = String.valueOf(firstChar);
            } else {
                firstStr = "#";
            }
        }
        if (firstStr == null) {
            return "?";
        }
        return firstStr;
    }

    /**
     * Returns the live grouping object itself, not a copy.
     */
    public HashList<String, UserBaseInfoBean> getHashList() {
        return hashList;
    }

    public HashList<String, Map<String, String>> getHashMap() {
        return hashMap;
    }
}
