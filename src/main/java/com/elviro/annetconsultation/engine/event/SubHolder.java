package com.elviro.annetconsultation.engine.event;

/**
 * The value lives in BaseHolder, and getValue comes from there unchanged.
 */
public class SubHolder extends BaseHolder {
    public SubHolder(Object value) {
        super(value);
    }
}
