/*
 * One comment: its text, the author's name and user id, a parent name and user id, and the
 * academicId it belongs to.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class AcademicCommentBean {
    private String content;
    private String parentName;
    private String parentUserId;
    private String name;
    private String userId;
    private String academicId;
}
