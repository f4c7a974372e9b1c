/*
 * Holds one usage description. Lombok adds a no-argument constructor and a one-argument
 * constructor.
 */
package com.elviro.annetconsultation.bean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class AdviceUsage {
    private String usageDescription;
}
