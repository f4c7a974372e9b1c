/*
 * Holds a user's id, name and head image for the chat.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class ConsultingMemberImInfo implements Serializable {
    private String userId;
    private String name;
    private String headImage;
}
