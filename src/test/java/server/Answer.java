package server;

import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;

/** For the tests: a ResponseCallBack that keeps the app's answer (its value or its error) and whether it came. */
public final class Answer implements ResponseCallBack {
    public volatile boolean done;
    public volatile Object value;
    public volatile String error;

    @Override
    public void successCallBack(Object o) {
        value = o;
        done = true;
    }

    @Override
    public void failCallBack(String s) {
        error = s;
        done = true;
    }
}
