package app.model.message;

import lombok.Data;

/**
 * Body of m2/uploadliveimage: the face image (Base64) and the user's token.
 */
@Data
public class SignFileRequest {
    private String imageData;
    private String token;
}
