/*
 * Pairs a value of any type with a nullable Boolean flag; only the flag has a setter, so the value
 * can be set only when the holder is constructed.
 */
package com.elviro.annetconsultation.activity.prescriptiongroupfile;

public class DataHolder<T> {

    private T data;
    private Boolean flag;

    public DataHolder() {
    }

    public T getData() {
        return data;
    }

    public Boolean getFlag() {
        return flag;
    }

    public void setFlag(Boolean falg) {
        this.flag = falg;
    }

    public DataHolder(T data, Boolean falg) {

        this.data = data;
        this.flag = falg;
    }
}
