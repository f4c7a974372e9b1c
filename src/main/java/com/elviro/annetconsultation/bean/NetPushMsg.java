/*
 * Gson maps the capitalised wire keys through @SerializedName. The defaults give a custom element
 * with an empty content object, ready for data and desc to be set.
 */
package com.elviro.annetconsultation.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Data;

/**
 * One element of a pushed IM message body: {"MsgType": "TIMCustomElem", "MsgContent": {"Data": ...}}.
 */
@Data
public class NetPushMsg {
    /**
     * Starts as "TIMCustomElem", so a new message needs no type set.
     */
    @Expose @SerializedName("MsgType")
    private String msgType = "TIMCustomElem";
    /**
     * Starts non-null, so data can be set directly on the content object.
     */
    @Expose @SerializedName("MsgContent")
    private MsgContent msgContent = new MsgContent();

    @Data
    public static class MsgContent {
        @Expose @SerializedName("Data")
        private String data;
        @Expose @SerializedName("Desc")
        private String desc;
    }
}
