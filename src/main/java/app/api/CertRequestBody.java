package app.api;

import lombok.Data;

/**
 * Body of /mobile/v1/genkey and /mobile/v1/reqcert: the certificate items (JSON text) and
 * the user's token.
 */
@Data
public class CertRequestBody {
    private String certs;
    private String token;
}
