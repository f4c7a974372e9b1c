/*
 * Describes the text part of a message template: title, subtitle, body, an item list and a click
 * path. It is a serializable Lombok bean.
 */
package com.elviro.annetconsultation.bean.temmessage;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TextMessageInfo implements Serializable {
    private String path;
    private String subTitle;
    private List<TextMessageItemInfo> textMessageItemInfoList;
    private String title;
    private int clickEvent;
    private String content;
    private int pathType;
    private boolean pathNeedCommonParam;

    /**
     * Both hand-written accessors read the same primitive field, false until set, so either naming
     * style sees one value.
     */
    public boolean getPathNeedCommonParam() {
        return pathNeedCommonParam;
    }

    public boolean isPathNeedCommonParam() {
        return pathNeedCommonParam;
    }
}
