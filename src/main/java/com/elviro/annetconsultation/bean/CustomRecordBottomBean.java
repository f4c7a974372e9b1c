/*
 * Holds one bottom group of a custom record: its code, name, image URL and attachment.
 */
package com.elviro.annetconsultation.bean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class CustomRecordBottomBean {
    private String groupCode;
    private String groupName;
    private String imageUrl;
    private Attachment attachment;
}
