/*
 * Holds a chat group's id, name, type, owner, permission, member count and descriptive details.
 * Besides the empty constructor, two constructors fill smaller sets of fields.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class Group implements Serializable {
    private String group_id;
    private String creatDate;
    private String declare;
    private String type;
    private String group_name;
    private String owner;
    private String permission;
    private String count;
    private String belong;
    private String group_grade;
    private String hospital;
    private String department;

    /**
     * Sets eight fields; belong, group_grade, hospital and department stay null.
     */
    public Group(String group_id, String creatDate, String declare, String type, String group_name,
                 String owner, String permission, String count) {
        this.group_id = group_id;
        this.creatDate = creatDate;
        this.declare = declare;
        this.type = type;
        this.group_name = group_name;
        this.owner = owner;
        this.permission = permission;
        this.count = count;
    }

    /**
     * Only the id and name are set; every other field stays null.
     */
    public Group(String group_id, String group_name) {
        this.group_id = group_id;
        this.group_name = group_name;
    }
}
