/*
 * One message text paired with its time, both as strings.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class SmartInputMessage {
    private String time;
    private String message;
}
