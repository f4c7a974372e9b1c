package com.elviro.annetconsultation.bean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class SearchAdviceBean {
    private boolean tempAdvice;
    private String searchStr;
}
