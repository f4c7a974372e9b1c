package app.model.message;

/**
 * Answer of m2/removeuserdevice and m2/uploadliveimage (no fields are read).
 */
public class RemoveDeviceResponse {
}
