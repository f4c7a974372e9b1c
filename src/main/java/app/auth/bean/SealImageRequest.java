package app.auth.bean;

import lombok.Data;

/**
 * Body of m2/getenterprisesealimage: the seal image asked for.
 */
@Data
public class SealImageRequest {
    private String token;
    private String version;
    private String imageId;
}
