/*
 * A screen service address, with ip and port both held as strings.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class ScreenServiceInfoBean {
    private String ip;
    private String port;
}
