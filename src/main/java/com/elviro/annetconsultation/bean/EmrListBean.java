/*
 * Holds one record list entry, and the upper-case field names become accessors such as getGROUPID.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class EmrListBean {
    private String GROUPID;
    private String EMRID;
    private String EMRNAME;
    private String CREATETIME;
    private String GROUPNAME;
    private String CREATOR;
    private String MODIFYTIME;
}
