/*
 * Holds one rating entry whose accessors, equals, hashCode and toString are generated by Lombok
 * @Data; score and anonymity are boxed types, so they read null until set.
 */
package com.elviro.annetconsultation.bean.netpatientdata;

import lombok.Data;

@Data
public class Appraise {
    /**
     * 项目主键号
     */
    private String itemNo;
    /**
     * 项目类型
     */
    private String itemType;
    /**
     * 业务类型
     */
    private String extType;
    /**
     * 评分分数
     */
    private Integer score;
    /**
     * 评分内容
     */
    private String content;
    /**
     * 是否匿名
     */
    private Boolean anonymity;
}
