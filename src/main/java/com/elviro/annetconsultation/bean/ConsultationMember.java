/*
 * Describes one participant of a consultation: who they are, their role, their opinion and signing
 * state, and the image, voice, video, handwritten and other attachments they add. Every field is
 * marked Expose, so a Gson instance that requires the annotation includes them all. Besides the
 * empty constructor, a second constructor builds a member from a league member.
 */
package com.elviro.annetconsultation.bean;

import com.elviro.annetconsultation.bean.LeagueMemberBean;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ConsultationMember implements Serializable {
    @Expose
    private String userId;
    @Expose
    private String orgName;
    @Expose
    private String name;
    @Expose
    private String consultationOpinion;
    @Expose
    private String orgCode;
    @Expose
    private String departmentNo;
    @Expose
    private String departmentName;
    @Expose
    private String consultationId;
    @Expose
    private String role;
    @Expose
    private String isSigned;
    @Expose
    private String signTime;
    @Expose
    private String opinionTime;
    @Expose
    private List<AdviceBean> doctorAdvice;
    @Expose
    private String examConclusion;
    @Expose
    private String examSight;
    @Expose
    private ArrayList<Attachment> imageAttachments;
    @Expose
    private ArrayList<Attachment> voiceAttachments;
    @Expose
    private Attachment videoAttachment;
    @Expose
    private ArrayList<Attachment> attachments;
    @Expose
    private Attachment handWrittenAttachment;
    @Expose
    private String isApplicant;
    @Expose
    private String isAccept;
    @Expose
    private String score;

    /** A league member invited into a consultation. */
    public ConsultationMember(LeagueMemberBean member, String consultationId) {
        // The member must be non-null. Only these six fields are set; opinion, signing, attachment
        // and score fields stay null until set.
        this.userId = member.getUserId();
        this.name = member.getName();
        this.orgName = member.getOrgName();
        // The league member's getDepartName feeds departmentName, and departmentNo stays unset.
        this.departmentName = member.getDepartName();
        this.role = member.getRole();
        // The id comes from the caller, not from the league member.
        this.consultationId = consultationId;
    }
}
