package com.elviro.annetconsultation.permission;

/**
 * Receives the outcome of a PermissionHelper request, including the immediate case where
 * everything is already held.
 */
public interface PermissionCallback {
    void onGranted();

    void onDenied();
}
