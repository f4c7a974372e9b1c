package com.elviro.annetconsultation.bean.Interface;

import java.util.List;

import lombok.Data;

/**
 * One page of a paged list the internet-hospital server returns.
 */
@Data
public class PageBean<T> {
    private List<T> content;
}
