/*
 * Base class for requests that run through SignetCossApiActivity. launch asks the subclass for its
 * Bundle, registers the request as the activity's static callback and starts the activity.
 * Subclasses supply buildExtras and onFinish.
 */
package app.sign.request;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.org.bjca.signet.coss.component.core.activity.SignetCossApiActivity;

/**
 * 基础的业务请求封装类
 * */
public abstract class ActivityRequest {

    public ActivityRequest(Context context) {
        this.context = context;
    }

    private Context context = null;

    private Intent buildIntent(){
        Intent intent = new Intent();
        intent.setClass(context, SignetCossApiActivity.class);
        Bundle bundle = buildExtras();
        // A static field holds one request at a time, so a later launch replaces the earlier
        // callback.
        SignetCossApiActivity.callback = this;
        intent.putExtras(bundle);
        return intent;
    }

    public final boolean launch(){
        if(this.context != null){
            Intent intent = buildIntent();
            context.startActivity(intent);
        }
        // Returns true even when context is null and nothing was started.
        return true;
    }

    /** SignetCore's name for launch(). */
    public final boolean execute() {
        return launch();
    }

    public abstract Bundle buildExtras();

    public abstract void onFinish();
}
