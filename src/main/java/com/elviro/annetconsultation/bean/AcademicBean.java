/*
 * Carries one academic post: its author, content, like state and count, and the patient it
 * concerns with bed, age, gender and department. The comments on the post are AcademicCommentBean
 * items. Lombok's @Data supplies accessors, equals, hashCode and toString. Every field is a
 * String, likes and isLike included.
 */
package com.elviro.annetconsultation.bean;

import java.util.List;

import lombok.Data;

@Data
public class AcademicBean {
    private List<AcademicCommentBean> academicComments;
    private String creatorLogoUrl;
    private String creatorName;
    private String content;
    private String patientInfo;
    private String patientName;
    private String bedNo;
    private String age;
    private String gender;
    private String deptName;
    private String patientStartTime;
    private String isLike;
    private String likes;
    private String id;
    private String type;
    private String patientOrgCode;
    private String token;
    private String patientSno;
    private String patientNo;
    private String creator;
    private String deptNo;
    private String nursingGrade;
    private String createTime;
}
