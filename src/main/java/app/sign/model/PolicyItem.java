package app.sign.model;

import lombok.Data;

/**
 * One entry of the app's signing policy: for which scene (COORDINATION: the key is shared with the
 * server) a key of which algorithm (SM2, RSA) and use (SIGN, AUTH) is made, and how the user
 * confirms a signing with it (USE_PIN, or a confirmation only).
 */
@Data
public class PolicyItem {
    private String id;
    private String scene;
    private String algorithm;
    private String signType;
    private String authMode;

    /** SignetCossApiActivity's name for the algorithm. */
    public String getAlgo() {
        return algorithm;
    }

    /** CertRequestTask's name for the use (SIGN or AUTH). */
    public String getType() {
        return signType;
    }

    /** CertRequestTask2's and SignRunnable's name for the use (SIGN or AUTH). */
    public String getUsage() {
        return signType;
    }
}
