/*
 * Marker interface with no methods, so implementers owe no behavior.
 */
package com.elviro.annetconsultation.tencent;

public interface OnDownloadWechatMessageListener {

}
