/*
 * Patient demographics, contact numbers, addresses, record numbers and counters, all held as
 * strings. snake_case and camelCase names sit side by side, and any name-based JSON mapping uses
 * them as keys exactly as spelled.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class PatientInfoBean {
    private String name;
    private String sex;
    private String birthday;
    private String nation;
    private String country;
    private String marriage;
    private String id_no;
    private String yl_no;
    private String mz_no;
    private String zy_no;
    private String tj_no;
    private String self_num;
    private String mate_num;
    private String work_num;
    private String home_num;
    private String work_unit;
    private String home_addr;
    private String exam_count;
    private String lab_count;
    private String intimes;
    private String balance;
    private String domicileAddress;
    private String nowAddress;
}
