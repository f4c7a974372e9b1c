/*
 * A HashMap from string keys to string values whose only additions are constants naming the keys
 * callers put and read, so every map operation behaves as in HashMap.
 */
package com.elviro.annetconsultation.bean;

import java.util.HashMap;

/**
 * Values must be stored as text, so numbers and dates need converting first, and get returns null
 * for any key never put.
 */
public class NetPushMapBean extends HashMap<String, String> {
    public static final String QUERY_PARAM = "queryParam";
    public static final String SPONSOR_KEY = "sponsor";
    public static final String ITEM_TYPE_KEY = "itemType";
    public static final String TEXT_KEY = "text";
    public static final String ORG_CODE_KEY = "orgCode";
    public static final String CARD_TYPE_KEY = "cardType";
    public static final String INQUIRY_NO_KEY = "inquiryNo";
    public static final String CARD_NO_KEY = "cardNo";
    /**
     * queryData and QUERY_PARAM's queryParam are different keys, so an entry written under one is
     * not found under the other.
     */
    public static final String QUERY_DATA_KEY = "queryData";
    public static final String SOURCE_KEY = "source";
    public static final String UNSCRAMBLE_ID_KEY = "unscrambleId";
    public static final String PROCESS_DATE_KEY = "processDate";
    public static final String EXT_RECIPE_NO_KEY = "extRecipeNo";
    public static final String STUDY_ID_KEY = "studyId";
    public static final String ITEM_NAME_KEY = "itemName";
    public static final String T_KEY = "t";
    public static final String ASSAY_NO_KEY = "assayNo";
    public static final String SAMPLE_ID_KEY = "sampleId";
    public static final String EXAMINE_NO_KEY = "examineNo";
    public static final String DETAIL_ID_KEY = "detailId";
    public static final String TIME_KEY = "time";
    public static final String DOCTOR_NAME_KEY = "doctorName";
    public static final String DRUG_RECIPE_NO_KEY = "drugRecipeNo";
}
