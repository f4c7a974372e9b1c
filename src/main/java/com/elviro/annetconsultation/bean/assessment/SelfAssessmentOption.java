package com.elviro.annetconsultation.bean.assessment;

import lombok.Data;

/**
 * @Description: 题目选项
 */
@Data
public class SelfAssessmentOption {
    /**
     * 所属题目的id
     */
    private Long topicId;
    /**
     * 排序号
     */
    private Integer seqNum;
    /**
     * 选项序号
     */
    private String optionNo;
    /**
     * 内容
     */
    private String content;
}
