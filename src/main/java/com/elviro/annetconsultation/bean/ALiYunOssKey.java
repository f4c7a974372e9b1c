/*
 * Holds an expiration and an access key id, secret and security token as strings, with Lombok
 * accessors.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class ALiYunOssKey {
    private String expiration;
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
}
