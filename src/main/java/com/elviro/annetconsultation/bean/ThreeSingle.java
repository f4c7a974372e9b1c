/*
 * One dated record of readings such as breath, pulses and pain level, all strings. The
 * hand-written accessors for mTep, aTem and rTem keep the lower-case letter after get or set.
 * Lombok generates none of its own when a method with the same name, ignoring case, already
 * exists.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class ThreeSingle implements Serializable {
    private String mTep;
    private String recordDate;
    private String afterOpsDays;
    private String aTem;
    private String breath;
    private String days;
    private String earTem;
    private String hearTrate;
    private String pulses;
    private String rTem;
    private String painLevel;

    public String getmTep() {
        return mTep;
    }

    public void setmTep(String mTep) {
        this.mTep = mTep;
    }

    public String getaTem() {
        return aTem;
    }

    public void setaTem(String aTem) {
        this.aTem = aTem;
    }

    public String getrTem() {
        return rTem;
    }

    public void setrTem(String rTem) {
        this.rTem = rTem;
    }
}
