/*
 * An attachment item of a record, with its parent item details and business type, holding a list
 * of Usubattachment files that stays null until set.
 */
package com.elviro.annetconsultation.bean;

import java.util.List;

import lombok.Data;

@Data
public class Uattachment {
    private String recordid;
    private String itemname;
    private String itemdesc;
    private String parentitemtype;
    private String parentitemname;
    private String parentsubitemid;
    private String businesstype;
    private List<Usubattachment> usubattachments;
}
