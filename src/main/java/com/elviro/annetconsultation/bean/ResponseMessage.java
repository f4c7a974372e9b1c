/*
 * A generic reply carrying a code, a message and a payload of type T.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class ResponseMessage<T> {
    private String code;
    private String message;
    private T data;
}
