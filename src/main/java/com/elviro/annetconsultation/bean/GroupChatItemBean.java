/*
 * Holds a group chat's name and its members' face URLs.
 */
package com.elviro.annetconsultation.bean;

import java.util.List;

import lombok.Data;

@Data
public class GroupChatItemBean {
    private String group_name;
    private List<String> httpFaceUrlList;
}
