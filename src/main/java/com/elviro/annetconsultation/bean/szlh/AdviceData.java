package com.elviro.annetconsultation.bean.szlh;

import java.io.Serializable;

import lombok.Data;

/**
 * @Description: 医嘱
 */
@Data
public class AdviceData implements Serializable {
    String Dura;                   //用药天数
    String qty;                    //用药总量
    String OrdCreateTime;          //创建时间
    String OrdBilled;              //皮试标识
    String OEItemID;               //医嘱id
    String PHFreq;                 //用药频次
    String Doctor;                 //开单医生
    String OrdCreateDate;          //创建日期
    String DoseQty;                //每次用量
    String Instr;                  //用法
    String PrescNo;                //处方号
    String OrdStartDate;           //开始日期
    String OrdStatus;              //状态
    String PatientID;              //病人ID
    String ArcimDesc;              //医嘱名称
    String ORCATRowId;
    String ORCATdesc;
    String ArcPrice;
    String OrdUnit;               //医嘱单位

}
