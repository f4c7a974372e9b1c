package com.elviro.annetconsultation.db;

/**
 * Both overloads have empty bodies, so recording an operation has no effect.
 */
public class UserBehaviorManage {

    public static void save(int operationId) {
    }

    public static void save(int operationId, String context) {
    }

}
