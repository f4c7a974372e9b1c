/*
 * A Serializable wrapper for a list of PushBaseBean; serializing it needs those elements to be
 * serializable too.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class PushSamePatientBean implements Serializable {
    private List<PushBaseBean> pushBaseBeanList;
}
