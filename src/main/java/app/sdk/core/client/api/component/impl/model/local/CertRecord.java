package app.sdk.core.client.api.component.impl.model.local;

import java.util.UUID;

import lombok.Data;

/**
 * One offline signing as written to the offline-sign cache: algorithm, hash, signature,
 * certificate and time; its id names the file.
 */
@Data
public class CertRecord {
    private String id;
    private String algo;
    private String hash;
    private String signature;
    private String cert;
    private long time;

    public CertRecord() {
        this.id = UUID.randomUUID().toString();
    }
}
