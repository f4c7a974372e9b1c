package com.elviro.annetconsultation.bean.szlh;

import java.io.Serializable;

/**
 * Carries one prescription push record: seven String fields and a boolean, each behind a getter
 * and setter with no logic between them. The String fields start as null and the boolean as false,
 * so a record that is never marked otherwise reports a single prescription slip.
 */
public class SzlhRecipePushInfo implements Serializable {
    private String cardNo;
    private String feeDate;
    private String itemName;
    private String queryData;
    /**
     * recipeFlag is text, not a boolean, and is stored as given.
     */
    private String recipeFlag;
    private String recipeNo;
    private String sequenceNo;
    private boolean multiple; // 是否有多张处方单

    public String getCardNo() {
        return cardNo;
    }

    public String getFeeDate() {
        return feeDate;
    }

    public String getItemName() {
        return itemName;
    }

    public String getQueryData() {
        return queryData;
    }

    public String getRecipeFlag() {
        return recipeFlag;
    }

    public String getRecipeNo() {
        return recipeNo;
    }

    public String getSequenceNo() {
        return sequenceNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setFeeDate(String feeDate) {
        this.feeDate = feeDate;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setQueryData(String queryData) {
        this.queryData = queryData;
    }

    public void setRecipeFlag(String recipeFlag) {
        this.recipeFlag = recipeFlag;
    }

    public void setRecipeNo(String recipeNo) {
        this.recipeNo = recipeNo;
    }

    public void setSequenceNo(String sequenceNo) {
        this.sequenceNo = sequenceNo;
    }

    /**
     * This boolean getter uses the is prefix, so JavaBean-style tools see it as a property named
     * multiple.
     */
    public boolean isMultiple() {
        return multiple;
    }

    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }

}
