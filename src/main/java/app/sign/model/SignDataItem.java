package app.sign.model;

import lombok.Data;

/**
 * One item of a signing: the data (Base64), and after signing its signature; a document signing
 * also names the document and its hash.
 */
@Data
public class SignDataItem {
    private String data;
    private String signature;
    private String docuId;
    private String hashData;
}
