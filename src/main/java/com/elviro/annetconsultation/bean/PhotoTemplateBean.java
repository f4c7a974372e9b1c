/*
 * A template entry with a name and a select flag; the nested Submodule holds only a name.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class PhotoTemplateBean {
    private String name;
    private boolean select;

    @Data
    public static class Submodule {
        private String name;
    }
}
