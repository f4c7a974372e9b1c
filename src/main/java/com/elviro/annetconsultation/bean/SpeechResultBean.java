/*
 * A piece of speech result text with a last flag. The all-args constructor order is (String,
 * boolean).
 */
package com.elviro.annetconsultation.bean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class SpeechResultBean {
    private String result;
    private boolean last;
}
