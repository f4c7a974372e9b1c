package com.elviro.annetconsultation.bean.visitappoint;

import lombok.Data;

/**
 * 远程的医生扩展信息
 */
@Data
public class RemoteVisitDoctorDTO {

    //医生基础信息
    private RemoteVisitDoctorInfoDTO info;

}
