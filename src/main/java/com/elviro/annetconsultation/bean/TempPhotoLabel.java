/*
 * Links one attachment id to one photo label id.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class TempPhotoLabel {
    private String attachmentId;
    private String photoLabelId;
}
