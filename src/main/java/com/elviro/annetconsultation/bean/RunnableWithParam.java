/*
 * Has one abstract method, so a lambda or method reference can implement it.
 */
package com.elviro.annetconsultation.bean;

/**
 * 带一个参数的回调
 */
public interface RunnableWithParam<T> {
    void run(T param);
}
