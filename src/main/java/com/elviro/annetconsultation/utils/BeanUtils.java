/*
 * Reads values from target's public getters and writes them into source's matching public setters
 * by reflection, as the method's own note describes. Each getter of target is compared against
 * every setter of source by the name after the "get"/"set" prefix. A value is written only when it
 * is neither null nor the empty string, so blank values never overwrite what source already holds.
 * A failure on one pair is printed, and the loop goes on to the next pair.
 */
package com.elviro.annetconsultation.utils;

import java.lang.reflect.Method;

public class BeanUtils {
    /**
     * 功能描述：将目标对象中非空的同名属性值（通过getter读取）写入源对象（通过setter）
     * 注意：只能拷贝同名属性
     *
     * @param source 源对象
     * @param target 目标对象
     */
    public static void copyProperties(Object source, Object target) {
        if (source == null) {
            return;
        }
        if (target == null) {
            return;
        }
        Class<?> sourceClass = source.getClass();
        Class<?> targetClass = target.getClass();
        Method[] targetMethods = targetClass.getMethods();
        Method[] sourceMethods = sourceClass.getMethods();
        for (Method targetMethod : targetMethods) {
            String targetMethodName = targetMethod.getName();
            // Only names are matched (getName pairs with setName) and parameter types are not
            // compared, so a type mismatch throws inside invoke and lands in the catch.
            if (targetMethodName.startsWith("get")) {
                targetMethodName = targetMethodName.substring(3);
                for (Method sourceMethod : sourceMethods) {
                    String sourceMethodName = sourceMethod.getName();
                    if (sourceMethodName.startsWith("set")) {
                        sourceMethodName = sourceMethodName.substring(3);
                        if (targetMethodName.equals(sourceMethodName)) {
                            try {
                                targetMethod.setAccessible(true);
                                Object property = targetMethod.invoke(target);
                                // Empty strings are treated like null and skipped.
                                if(property != null && !"".equals(property)){
                                    sourceMethod.invoke(source,property);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }
}
