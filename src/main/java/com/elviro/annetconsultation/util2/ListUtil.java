/*
 * Tells whether two non-null items of an array are judged equal by a comparator, comparing each
 * pair once.
 */
package com.elviro.annetconsultation.util2;

import java.util.Comparator;

/**
 * 列表工具。
 */
public class ListUtil {

    /**
     * 数组中是否有两项被比较器判为相同（返回 0）；空项不参与比较。
     */
    public static <T> boolean hasDuplicate(T[] items, Comparator<T> comparator) {
        if (items == null) {
            return false;
        }
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) {
                continue;
            }
            // Starting j at i + 1 skips self-comparison and repeats. For example, four non-null
            // items give at most six compare calls.
            for (int j = i + 1; j < items.length; j++) {
                if (items[j] != null && comparator.compare(items[i], items[j]) == 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
