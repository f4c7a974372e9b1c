package com.elviro.annetconsultation.bean.szyk;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString for these String fields.
 */
@Data
public class SzykEmr {
   private String SXYSXM;//授权医生姓名
    private String BLNR;//电子病历内容
    private String MZHM;//门诊号码
    private String SXYS;//授权医生
    private String BRXM;//就诊病人姓名
    private String BLZT;//病历状态
    private String BLSJ;//病历生成时间
    private String BLMC;//病历文档名称
    private String BLLB;//病历文档类别


}
