package app.model.message;

import app.sign.model.SignDataItem;

import java.util.List;

import lombok.Data;

/**
 * Body of m2/addsigndatajob: the data to sign and how.
 */
@Data
public class AddSignDataRequest {
    private String token;
    private String version;
    private String algorithm;
    private String dataType;
    private String memo;
    private List<SignDataItem> signDataList;
    private String signType;
}
