/*
 * Groups a set of record entries under a group id and name, with a count and a selected flag.
 */
package com.elviro.annetconsultation.bean;

import java.util.List;

import lombok.Data;

@Data
public class EMRGroup {
    private List<EmrListBean> emrlistBeans;
    private String groupId;
    private boolean selected;
    private String groupName;
    private String count;
}
