package com.elviro.annetconsultation.bean.nethospitaluser;

import lombok.Data;

/**
 * 功能：科室对象
 */
@Data
public class Department {
    /**
     * 科室ID
     */
    private Long id;
    /**
     * 科室名称
     */
    private String name;
    /**
     * 科室编码
     */
    private String serialNum;
    /**
     * 上级科室ID
     */
    private Long superId;
    /**
     * 上级科室编码
     */
    private String superNum;
    /**
     * 组织机构编码
     */
    private String orgCode;
    /**
     * 是否推荐：0.否 1.是
     */
    private Integer isRecommend;
    /**
     * 科室icon
     */
    private String iconUrl;
    /**
     * 负责人ID
     */
    private String userId;
    /**
     * 是否启用：0.否 1.是
     */
    private Integer isEnable;
    /**
     * 是否重点科室：0.否 1.是
     */
    private Integer isIntensive;
    /**
     * 科室层级：1.一级科室 2.二级科室
     */
    private Integer gradeNum;
    /**
     * 科室排序
     */
    private Integer orderNum;
    /**
     * 是否有下级科室：0.没有下级科室 1.有下级科室
     */
    private Integer haveChild;
    /**
     * 默认科室（同一机构只能有一个默认科室）
     */
    private Integer defaultDepartment;
    /**
     * 科室代码
     */
    private String code;
    /**
     * 科室分类
     */
    private String normCode;
    /**
     * 科室介绍
     */
    private String introduction;
}
