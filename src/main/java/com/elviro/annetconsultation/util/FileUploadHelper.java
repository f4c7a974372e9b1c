package com.elviro.annetconsultation.util;

/**
 * The name most callers give {@link FileTransfer}: OSS object keys, uploads and downloads.
 */
public class FileUploadHelper extends FileTransfer {

    /** A photo attachment's key: the folder (the day, yyyyMMdd) and the file name. */
    public static String buildUploadPath(String folderName, String fileName) {
        return photoAttachmentPath(folderName, fileName);
    }
}
