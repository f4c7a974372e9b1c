/*
 * Lombok bean for one friend-request row with an int state code.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class NewFriendBean {
    private String faceUrl;
    private String identify;
    private String name;
    private String content;
    private int state;
}
