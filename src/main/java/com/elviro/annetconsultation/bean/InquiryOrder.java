/*
 * Serializable Lombok bean with no fields of its own.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class InquiryOrder implements Serializable {
}
