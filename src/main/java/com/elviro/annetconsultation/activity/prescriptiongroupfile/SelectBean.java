/*
 * Wraps any value with a selection flag so that list items can be marked as chosen; the flag is a
 * boxed Boolean and stays null until set.
 */
package com.elviro.annetconsultation.activity.prescriptiongroupfile;

public class SelectBean<T> {
    private T data;
    private Boolean isSelect;

    public SelectBean() {
    }

    public SelectBean(T data, Boolean isSelect) {
        this.data = data;
        this.isSelect = isSelect;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public Boolean getSelect() {
        return isSelect;
    }

    public void setSelect(Boolean select) {
        isSelect = select;
    }
}
