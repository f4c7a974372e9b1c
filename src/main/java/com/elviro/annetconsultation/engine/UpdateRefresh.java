/*
 * Declares one callback, showRefresh, which passes implementers a boolean flag.
 */
package com.elviro.annetconsultation.engine;

public interface UpdateRefresh {
    void showRefresh(boolean isEnabled);
}
