/*
 * Stateless static facade: each save overload passes its arguments unchanged to the
 * ActionLogger.log overload with the same parameters.
 */
package com.elviro.annetconsultation.db;

import com.elviro.annetconsultation.track.ActionLogger;

/**
 * Records the doctor's operations through ActionLogger.
 */
public class UserBehaviorManage {

    public static void save(int operationId) {
        ActionLogger.log(operationId);
    }

    public static void save(int operationId, String context) {
        ActionLogger.log(operationId, context);
    }

}
