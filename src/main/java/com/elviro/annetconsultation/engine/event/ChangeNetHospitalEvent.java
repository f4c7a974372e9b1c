package com.elviro.annetconsultation.engine.event;

/**
 * 描述：绑定指定外网医院与受邀患者
 */
public class ChangeNetHospitalEvent {
}
