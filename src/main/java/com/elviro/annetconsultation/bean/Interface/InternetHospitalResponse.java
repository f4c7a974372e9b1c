package com.elviro.annetconsultation.bean.Interface;

import lombok.Data;

/**
 * 互联网医院接口的统一返回：code 为 0 表示成功，data 为数据，error 为失败原因。
 *
 * @param <T> data 的类型
 */
@Data
public class InternetHospitalResponse<T> {
    private int code;
    private String error;
    private T data;
}
