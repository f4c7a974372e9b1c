/*
 * Holds the role of a data account.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class DataAccountBaseInfoBean {
    private String role;
}
