/*
 * Each getValue call throws a NullPointerException, because throwing a null reference raises one.
 */
package com.elviro.annetconsultation.engine.event;

public class NullGetterB {
    public Object getValue() {
        throw null;
    }
}
