/*
 * Declares no fields and only implements Serializable.
 */
package com.elviro.annetconsultation.bean.visitappoint;

import java.io.Serializable;

import lombok.Data;

@Data
public class RemoteVisitSchedulingDTO implements Serializable {
}
