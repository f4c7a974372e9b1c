/*
 * Like state and like count, both held as strings, not booleans or numbers.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class LikesBean {
    private String isLike;
    private String likes;
}
