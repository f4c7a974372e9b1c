/*
 * Upper-case string fields IP, PORT, TOKEN and TYPE; Lombok generates getIP, getPORT and so on.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class SmartInputInfoBean implements Serializable {
    private String IP;
    private String PORT;
    private String TOKEN;
    private String TYPE;
}
