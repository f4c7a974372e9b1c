/*
 * Callback pair reporting whether a requested permission was granted or denied.
 */
package com.elviro.annetconsultation.permission;

public interface IPermissionListener {

    void onPermissionGranted();

    void onPermissionDenied();
}
