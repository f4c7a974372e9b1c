package com.elviro.annetconsultation.bean.Interface;

import java.util.List;

import lombok.Data;

@Data
public class PageBean<T> {
    private List<ConsultingRoomBean> content;
}
