package app.cert;

import lombok.Data;

/**
 * One key of the app policy in a certificate request: its policy id, the hash of the device's
 * key share (p10Hash), and in the second round the server's p10 and hash with the device's
 * signed part (sign); the issued certificate comes back in cert.
 */
@Data
public class CertItem {
    private String id;
    private String p10Hash;
    private String p10;
    private String hash;
    private String sign;
    private String cert;
}
