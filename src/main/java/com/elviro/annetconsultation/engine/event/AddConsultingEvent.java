package com.elviro.annetconsultation.engine.event;

/**
 * 新增会诊申请
 */
public class AddConsultingEvent {
}
