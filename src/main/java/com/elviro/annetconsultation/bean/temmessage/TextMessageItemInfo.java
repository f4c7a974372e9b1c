/*
 * Describes one item of a text message: key, value and text with their colours, plus order number
 * and click path. It is a Lombok bean.
 */
package com.elviro.annetconsultation.bean.temmessage;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TextMessageItemInfo implements Serializable {
    private int orderNum;
    private int clickEvent;
    private String textRgb;
    private String text;
    private String keyStr;
    private String path;
    private String valueStr;
    private String valueRgb;
    private String keyRgb;
    private String pathType;
    private boolean pathNeedCommonParam;

    /**
     * Returns the primitive flag under a get-prefixed name, false until set.
     */
    public boolean getPathNeedCommonParam() {
        return pathNeedCommonParam;
    }
}
