package com.elviro.annetconsultation.bean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One row of a mixed list: type picks the layout, data is the row (a header text or a bean).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ItemBean {
    public int type;
    public Object data;
}
