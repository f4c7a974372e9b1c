/*
 * Checks arrays, lists and collections for duplicates or membership, where equality means the
 * caller's Comparator returns 0 rather than equals(). The duplicate checks skip null elements, but
 * a null element ends the containment check.
 */
package com.elviro.annetconsultation.utils;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * 校验数据
 */
public class DataCheckUtil {

    /**
     * 检查数据中是否有重复
     */
    public static <T> boolean checkHaveRepeat(T[] data, Comparator<T> comparable) {
        if (data == null) {
            return false;
        }

        // Compares every ordered pair of distinct positions, so the cost is quadratic. Nulls never
        // count as duplicates: {a, null, null} gives false, while {a, null, a} returns true at
        // i=0, j=2.
        for (int i = 0; i < data.length; i++) {
            if (data[i] == null) {
                continue;
            }

            for (int j = 0; j < data.length; j++) {
                if (data[j] == null) {
                    continue;
                }
                if (i == j) {
                    continue;
                }
                if (comparable.compare(data[i], data[j]) == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 检查数据中是否有重复
     */
    public static <T> boolean checkHaveRepeat(List<T> data, Comparator<T> comparable) {
        if (data == null) {
            return false;
        }

        // Same pairwise scan as the array version, reading elements with get(i).
        for (int i = 0; i < data.size(); i++) {
            T data1 = data.get(i);
            if (data1 == null) {
                continue;
            }

            for (int j = 0; j < data.size(); j++) {
                T data2 = data.get(j);
                if (data2 == null) {
                    continue;
                }
                if (i == j) {
                    continue;
                }
                if (comparable.compare(data1, data2) == 0) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * 检查数据是否包含,如果有为空的情况，返回false
     */
    public static <T> boolean isContains(Collection<T> list, T data, Comparator<T> comparable) {
        // A null element ends the scan with false even if a match follows: [x, null, data] gives
        // false, while [data, null] gives true.
        if (list == null || data == null) {
            return false;
        }

        for (T one : list) {
            if (one == null) {
                return false;
            }
            if (comparable.compare(one, data) == 0) {
                return true;
            }
        }
        return false;
    }
}
