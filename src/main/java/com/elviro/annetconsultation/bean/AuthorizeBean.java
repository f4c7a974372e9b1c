package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Which parts of the record are authorised; new AuthorizeBean(true) authorises every section.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AuthorizeBean implements Serializable {
    private boolean allSelected;
}
