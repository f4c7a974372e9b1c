package com.elviro.annetconsultation.bean;

import com.elviro.annetconsultation.bean.LeagueMemberBean;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ConsultationMember implements Serializable {
    private String userId;
    private String orgName;
    private String name;
    private String consultationOpinion;
    private String orgCode;
    private String departmentNo;
    private String departmentName;
    private String consultationId;
    private String role;
    private String isSigned;
    private String signTime;
    private String opinionTime;
    private List<AdviceBean> doctorAdvice;
    private String examConclusion;
    private String examSight;
    private ArrayList<Attachment> imageAttachments;
    private ArrayList<Attachment> voiceAttachments;
    private Attachment videoAttachment;
    private ArrayList<Attachment> attachments;
    private Attachment handWrittenAttachment;
    private String isApplicant;
    private String isAccept;
    private String score;

    /** A league member invited into a consultation. */
    public ConsultationMember(LeagueMemberBean member, String consultationId) {
        this.userId = member.getUserId();
        this.name = member.getName();
        this.orgName = member.getOrgName();
        this.departmentName = member.getDepartName();
        this.role = member.getRole();
        this.consultationId = consultationId;
    }
}
