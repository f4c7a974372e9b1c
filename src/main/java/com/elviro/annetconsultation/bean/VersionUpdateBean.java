/*
 * Release info with name, code, number, time, description, and package, share and signed URLs.
 * Version code and number are strings, so comparing them needs parsing.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class VersionUpdateBean {
    private String share_url;
    private String name;
    private String version_code;
    private String signed_url;
    private String uuid;
    private String version_package_url;
    private String version_number;
    private String version_update_time;
    private String version_description;
}
