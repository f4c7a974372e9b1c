/*
 * An image-and-text message: title, content, image URL, path and an int click event that is 0 by
 * default.
 */
package com.elviro.annetconsultation.bean.temmessage;

import java.io.Serializable;

import lombok.Data;

@Data
public class ImageTextMessageInfo implements Serializable {
    private int clickEvent;
    private String path;
    private String imageUrl;
    private String title;
    private String content;
}
