package app.api.message;

import com.google.gson.internal.StringMap;

import lombok.Data;

/**
 * Answer of the signing server's /mobile/v1 calls: an HTTP-like status (200 when done), a message
 * and the data fields.
 */
@Data
public class ApiResponse {
    private int status;
    private String message;
    private StringMap<Object> data;

    /** The tasks' other names for the status. */
    public int getCode() {
        return status;
    }

    public int getStatusCode() {
        return status;
    }
}
