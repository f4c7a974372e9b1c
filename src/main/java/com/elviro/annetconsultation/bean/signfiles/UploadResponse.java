/*
 * Result code, document id and message returned for an upload.
 */
package com.elviro.annetconsultation.bean.signfiles;

import lombok.Data;

@Data
public class UploadResponse {
    private String resultCode;
    private String documentId;
    private String resultMessage;
}
