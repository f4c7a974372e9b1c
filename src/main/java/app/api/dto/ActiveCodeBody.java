package app.api.dto;

import lombok.Data;

/**
 * The JSON form of a scanned or typed code: an activation code or a signing job, each encoded
 * (CryptoUtil.xorDecode).
 */
@Data
public class ActiveCodeBody {
    private String activeCode;
    private String signData;
}
