/*
 * Lombok bean naming an organisation with its code and logo URL.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class OrgContactBean {
    private String orgName;
    private String orgCode;
    private String logoUrl;
}
