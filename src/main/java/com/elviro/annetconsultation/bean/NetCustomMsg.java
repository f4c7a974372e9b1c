/*
 * Lombok bean for a custom message: a type string with up to two contents. The shorter
 * constructors leave the contents they don't take null.
 */
package com.elviro.annetconsultation.bean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class NetCustomMsg {
    private String type;
    private String content;
    private String content2;

    public NetCustomMsg(String type) {
        this.type = type;
    }

    public NetCustomMsg(String type, String content) {
        this.type = type;
        this.content = content;
    }
}
