/*
 * Maps a string, such as a sort name, to its grouping key.
 */
package com.elviro.annetconsultation.tools;

public interface KeySort<K, V> {
    public K getKey(String value);
}
