package com.elviro.annetconsultation.bean.physical;

import lombok.Data;

/**
 * 体检报告项目
 */
@Data
public class ReportItem {

    /**
     * These capitalized fields still get getters like getItemName, which the summary lookup uses.
     */
    private String ItemValue;   //检查项目结果
    private String ItemLimiDesc;   //异常描述
    private String ItemPrompt;  //异常提示
    private String ItemDeptCode;    //部门编码
    private String ItemName; //项目名称
    private String ItemId;  //检查项目编号
}
