/*
 * A search request holding text and a tempAdvice flag. The all-args constructor takes them as
 * (boolean, String).
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class SearchAdviceBean implements Serializable {
    private boolean tempAdvice;
    private String searchStr;
}
