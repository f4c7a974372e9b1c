/*
 * Bundles one Unscramble with a list of UnscrambleContent items as a Serializable value, and the
 * getters and setters pass each reference through unchanged.
 */
package com.elviro.annetconsultation.bean.netpatientdata;

import java.io.Serializable;
import java.util.List;

public class UnscrambleCommit implements Serializable {
    private Unscramble unscramble;
    private List<UnscrambleContent> unscrambleContentList;

    public Unscramble getUnscramble() {
        return unscramble;
    }

    public List<UnscrambleContent> getUnscrambleContentList() {
        return unscrambleContentList;
    }

    public void setUnscramble(Unscramble unscramble) {
        this.unscramble = unscramble;
    }

    /**
     * The list is stored by reference, so a caller that later edits it also changes what this
     * object holds.
     */
    public void setUnscrambleContentList(List<UnscrambleContent> unscrambleContentList) {
        this.unscrambleContentList = unscrambleContentList;
    }
}
