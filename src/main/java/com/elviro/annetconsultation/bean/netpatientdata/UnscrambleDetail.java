/*
 * Carries an Unscramble, a list of UnscrambleContent items and an UnscrambleOrder together as one
 * Serializable value, adding the order that UnscrambleCommit lacks, and each accessor reads or
 * writes only one field.
 */
package com.elviro.annetconsultation.bean.netpatientdata;

import java.io.Serializable;
import java.util.List;

public class UnscrambleDetail implements Serializable {
    private Unscramble unscramble;
    private List<UnscrambleContent> unscrambleContentList;
    /**
     * None of the three fields is required, so any field left unset reads back as null, and
     * nothing ties the order to the unscramble record.
     */
    private UnscrambleOrder unscrambleOrder;

    public Unscramble getUnscramble() {
        return unscramble;
    }

    public List<UnscrambleContent> getUnscrambleContentList() {
        return unscrambleContentList;
    }

    public UnscrambleOrder getUnscrambleOrder() {
        return unscrambleOrder;
    }

    public void setUnscramble(Unscramble unscramble) {
        this.unscramble = unscramble;
    }

    public void setUnscrambleContentList(List<UnscrambleContent> unscrambleContentList) {
        this.unscrambleContentList = unscrambleContentList;
    }

    public void setUnscrambleOrder(UnscrambleOrder unscrambleOrder) {
        this.unscrambleOrder = unscrambleOrder;
    }

}
