/*
 * Ties a consultation id to a date-and-clock string and a sender name. Lombok adds no-argument and
 * all-argument constructors.
 */
package com.elviro.annetconsultation.bean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class AppointmentTimeBean {
    private String consultationId;
    private String dateClock;
    private String senderName;
}
