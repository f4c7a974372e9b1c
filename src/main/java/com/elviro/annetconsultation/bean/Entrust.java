/*
 * Serializable holder for nine string fields (name, number, usage, frequency, start and end
 * values, type, ID, title), with plain getters and setters and no validation. The two full
 * constructors differ only in whether titleData is set; the eight-argument one leaves it null.
 * toString prints every field twice, once directly and once through its getter, followed by the
 * class, hash code and Object's default string.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class Entrust implements Serializable {
    private String name;
    private String number;
    private String usage;
    private String frequency;
    private String startData;
    private String endData;
    private String entrustType;
    private String entrustID;
    private String titleData;

    /**
     * Leaves every field null, so callers must fill them through the setters.
     */
    public Entrust(){

    }
    /**
     * entrustID comes last, after the type, and titleData stays null, so toString shows
     * titleData=null for objects built here.
     */
    public Entrust(String name, String number, String usage,
                   String frequency, String startData1, String endData,String entrustTypem,String entrustID) {
        this.name = name;
        this.number = number;
        this.usage = usage;
        this.frequency = frequency;
        this.startData = startData1;
        this.endData=endData;
        this.entrustType=entrustTypem;
        this.entrustID=entrustID;
    }
    /**
     * Uses the same order as the eight-argument constructor but inserts titleData between
     * entrustType and entrustID. All arguments are Strings, so swapping two of them still
     * compiles, and callers must keep this order.
     */
    public Entrust(String name, String number, String usage,
                   String frequency, String startData1, String endData,String entrustType,String titleData,String entrustID) {
        this.name = name;
        this.number = number;
        this.usage = usage;
        this.frequency = frequency;
        this.startData = startData1;
        this.endData=endData;
        this.entrustType=entrustType;
        this.titleData=titleData;
        this.entrustID=entrustID;
    }

    public String getEndData() {
        return endData;
    }
    public String getEntrustID() {
        return entrustID;
    }

    public String getEntrustType() {
        return entrustType;
    }

    public String getFrequency() {
        return frequency;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getStartData() {
        return startData;
    }
    public String getTitleData() {
        return titleData;
    }
    public String getUsage() {
        return usage;
    }

    public void setEndData(String endData) {
        this.endData = endData;
    }

    public void setEntrustID(String entrustID) {
        this.entrustID = entrustID;
    }

    public void setEntrustType(String entrustType) {
        this.entrustType = entrustType;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setStartData(String startData) {
        this.startData = startData;
    }
    public void setTitleData(String titleData) {
        this.titleData = titleData;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    /**
     * Calls super.toString() rather than toString(), which would recurse forever. equals and
     * hashCode are not overridden, so hashCode() is Object's identity hash, and two Entrusts with
     * equal fields print different hash values.
     */
    @Override
    public String toString() {
        return "entrust [name=" + name + ", number=" + number + ", usage="
                + usage + ", frequency=" + frequency + ", startData="
                + startData + ", endData=" + endData + ", entrustType="
                + entrustType + ", titleData=" + titleData + ", entrustID="
                + entrustID + ", getName()=" + getName() + ", getNumber()="
                + getNumber() + ", getUsage()=" + getUsage()
                + ", getFrequency()=" + getFrequency() + ", getStartData()="
                + getStartData() + ", getEndData()=" + getEndData()
                + ", getEntrustType()=" + getEntrustType() + ", getTitleData()="
                + getTitleData() + ", getEntrustID()=" + getEntrustID()
                + ", getClass()=" + getClass() + ", hashCode()=" + hashCode()
                + ", toString()=" + super.toString() + "]";
    }


}
