/*
 * Subclass of BaseHolder whose constructor passes its object straight to the base field.
 */
package com.elviro.annetconsultation.engine.event;

public class SubHolderTwo extends BaseHolder {
    public SubHolderTwo(Object value) {
        super(value);
    }

}
