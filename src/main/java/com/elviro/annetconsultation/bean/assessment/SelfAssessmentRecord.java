/*
 * A Serializable type with no fields, so two instances always compare equal.
 */
package com.elviro.annetconsultation.bean.assessment;

import java.io.Serializable;

import lombok.Data;

@Data
public class SelfAssessmentRecord implements Serializable {
}
