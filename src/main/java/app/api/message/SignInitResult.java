package app.api.message;

import lombok.Data;

/**
 * What the server gave for a signing job (/mobile/v1/signinit) or a PIN challenge
 * (/mobile/v1/challengePin), kept as JSON in SessionStore.tempStore under TEMP_SIGNINIT_RESULT
 * until the PIN is given.
 */
@Data
public class SignInitResult {
    private String chalPinId;
    private String senderName;
    private String algoPolicy;
    private String dataType;
    private String signType;
    private String memo;
    private String data;
    private String signParams;
    private String authData;

    /** SignInitTask's and SignFinishTask's names for the sign parameters. */
    public void setSignParam(String signParam) {
        this.signParams = signParam;
    }

    public String getSignParam() {
        return signParams;
    }

    /** SignetCossApiActivity's name for the algorithm policy. */
    public String getAlgo() {
        return algoPolicy;
    }

    /** A challenge is finished under its own id. */
    public String getJobId() {
        return chalPinId;
    }
}
