package app.api.message;

import lombok.Data;

/**
 * Completes a signing job (/mobile/v1/signfinish) with the client's sealed part of the signature.
 */
@Data
public class SignFinishRequest {
    private String accessToken;
    private String signedData;
    private String signJobId;

    /** SignFinishTask's names for the fields. */
    public void setToken(String token) {
        this.accessToken = token;
    }

    public void setSignData(String signData) {
        this.signedData = signData;
    }

    public void setJobId(String jobId) {
        this.signJobId = jobId;
    }
}
