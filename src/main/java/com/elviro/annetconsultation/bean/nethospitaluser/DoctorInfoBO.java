package com.elviro.annetconsultation.bean.nethospitaluser;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 功能：获取医生信息返回数据
 */
@Data
public class DoctorInfoBO implements Serializable {
    /**基本信息*/
    private DoctorInfo doctorInfo;
    /**所属医院信息*/
    private Hospital hospital;
    /**所属科室信息*/
    private List<VisitDepartment> visitDepartmentList;
}
