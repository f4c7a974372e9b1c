/*
 * Runs the given callback at once; the activity passed to the constructor is neither stored nor
 * used.
 */
package com.elviro.annetconsultation.activity.consultationchat.actions;

import com.elviro.annetconsultation.activity.consultationchat.ConsultingChatActivity;

public class ActionRunner {

    public ActionRunner(ConsultingChatActivity activity) {

    }

    public void run(Runnable succeed) {
        succeed.run();
    }
}
