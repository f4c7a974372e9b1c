/*
 * Holds one article entry: its title, image, link and date.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class ConsultBean {
    private String title;
    private String imgUrl;
    private String url;
    private String date;
}
