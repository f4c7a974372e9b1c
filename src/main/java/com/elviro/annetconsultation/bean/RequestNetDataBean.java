package com.elviro.annetconsultation.bean;

import lombok.Data;

/**
 * The reply of the hospital web service: statusCode "0" is success, other codes name the failure
 * (e.g. "2031", "5002"); data holds the payload as JSON text.
 */
@Data
public class RequestNetDataBean {
    private String data;
    private String statusCode;

    public boolean checkRequestSucces() {
        return "0".equals(statusCode);
    }
}
