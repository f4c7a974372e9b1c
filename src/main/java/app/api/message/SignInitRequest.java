package app.api.message;

import lombok.Data;

/**
 * Opens a signing job (/mobile/v1/signinit): the job's id (the signData the user scanned or typed)
 * and the login token.
 */
@Data
public class SignInitRequest {
    private String signData;
    private String accessToken;

    /** SignInitTask's name for the token. */
    public void setToken(String token) {
        this.accessToken = token;
    }

    /** The job that signfinish completes is the one this request opened. */
    public String getSignJobId() {
        return signData;
    }

    public String getJobId() {
        return signData;
    }
}
