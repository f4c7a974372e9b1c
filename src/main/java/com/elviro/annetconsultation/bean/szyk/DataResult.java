package com.elviro.annetconsultation.bean.szyk;

import lombok.Data;

/**
 * The envelope of the hospital (szyk) interface: ResultCode 0 is success, ResultMessage tells why not.
 */
@Data
public class DataResult<T> {
    private int ResultCode;
    private String ResultMessage;
    private T Result;
    private String result;
    private int resultCode;
    private String resultMessage;
}
