/*
 * Holds a titled text section whose font size starts at 16.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class EmrOtherBean {
    private String title;
    private String content;
    private int fontSize = 16;

    /**
     * The field initialiser still runs here, so fontSize stays 16.
     */
    public EmrOtherBean(String title, String content) {
        this.title = title;
        this.content = content;
    }
}
