/*
 * One sub-attachment file: relative, local and network paths, storage endpoint, bucket, folder,
 * key and secret, suffix, file type and remark.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class Usubattachment {
    private String subitemid;
    private String parentitemname;
    private String relativepath;
    private String path;
    private String netaddress;
    private String osskey;
    private String osssecret;
    private String endpoint;
    private String bucket;
    private String foldername;
    private String suffix;
    private String filetype;
    private String remark;
}
