/*
 * Lombok bean pairing organisation info with a data account and token.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class OrgDataInfo {
    private String orgInfo;
    private String dataAccount;
    private String dataToken;
}
