package app.auth.bean;

import lombok.Data;

/**
 * Body of m2/getsignlocation: the document whose signing places are asked for.
 */
@Data
public class SignLocationRequest {
    private String token;
    private String docuId;
    private String version;
    private String locale;
}
