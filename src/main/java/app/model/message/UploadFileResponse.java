package app.model.message;

/**
 * Answer of m2/uploadfile (no fields are read).
 */
public class UploadFileResponse {
}
