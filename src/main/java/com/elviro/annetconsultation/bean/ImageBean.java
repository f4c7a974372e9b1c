/*
 * Holds an image's local path and its URL, with a flag that is set while it loads.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ImageBean {
    private String path;
    private String url;
    private boolean loading;

    /**
     * loading keeps its default of false.
     */
    public ImageBean(String path, String url) {
        this.path = path;
        this.url = url;
    }
}
