/*
 * One dated form row with day counts, height, weight, pressure, intake, output and several more
 * fields, all strings. Upper-case SZCX and XTTS get the Lombok accessors getSZCX and getXTTS, and
 * name-based mappings use every field name as written.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class ThreeSingleFormNew {
    private String recordDate;
    private String days;
    private String afterOpsDays;
    private String height;
    private String weight;
    private String amBldPressure;
    private String stoolTimes;
    private String input;
    private String gastrointestinal;
    private String condMeasure;
    private String urineVolume;
    private String condPos;
    private String subpressureDrec;
    private String sksc;
    private String ch;
    private String SZCX;
    private String XTTS;
    private String sensitive;
    private String rest;
    private String othersA;
    private String bile;
    private String chest;
}
