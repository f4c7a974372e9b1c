package com.elviro.annetconsultation.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.activity.login.LoginActivity;
import com.elviro.annetconsultation.activity.login.SignedIn;
import com.elviro.annetconsultation.track.AppManager;
import com.elviro.hospital.szykyy.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.TestServer;

/**
 * For the home part's tests: a fresh stand-in server per test with the app pointed at it, the seeded doctor
 * (张明, D10001) signed in through the password login as a user would, and waits while the main looper runs.
 */
public class HomeSupport extends TestServer {

    /** The activities a test started through here; destroyed after it, so none stays registered (EventBus, monitors). */
    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> started = new java.util.ArrayList<>();

    @Override
    protected void after() {
        // the test's activities end, the IM sign-in's sync thread stops, and what the test left queued (toasts) runs
        // in it, not in the next test
        for (int i = started.size() - 1; i >= 0; i--) {
            try {
                started.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished or destroyed by the app
            }
        }
        started.clear();
        drainIm();
        com.tencent.imsdk.TIMManager.getInstance().logout(null);
        ShadowLooper.idleMainLooper();
        super.after();
    }

    /** Waits until the IM stand-in's worker has done what the test asked of it (a call queued behind it answers). */
    private static void drainIm() {
        if (com.tencent.imsdk.TIMManager.getInstance().getLoginUser() == null
                || com.tencent.imsdk.TIMManager.getInstance().getLoginUser().isEmpty()) {
            return;
        }
        boolean[] done = {false};
        com.tencent.imsdk.TIMValueCallBack<com.tencent.imsdk.friendship.TIMFriendPendencyResponse> cb =
                new com.tencent.imsdk.TIMValueCallBack<com.tencent.imsdk.friendship.TIMFriendPendencyResponse>() {
                    @Override
                    public void onError(int code, String desc) {
                        done[0] = true;
                    }

                    @Override
                    public void onSuccess(com.tencent.imsdk.friendship.TIMFriendPendencyResponse response) {
                        done[0] = true;
                    }
                };
        com.tencent.imsdk.TIMFriendshipManager.getInstance().getPendencyList(new com.tencent.imsdk.friendship.TIMFriendPendencyRequest(), cb);
        long end = System.currentTimeMillis() + 30_000;
        while (!done[0] && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Starts the activity (created, started, resumed) as Android would for the intent. */
    public static <A extends Activity> A start(Class<A> type, Intent intent) {
        org.robolectric.android.controller.ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    public static <A extends Activity> A start(Class<A> type) {
        return start(type, null);
    }

    /** Signs the seeded doctor in and waits for the main screen to be asked for and the IM sign-in. */
    public static void signIn() {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(SignedIn.PHONE);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(SignedIn.PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        await("the main screen", () -> opened(login, "MainActivity"));
        await("the IM sign-in", () -> "10001".equals(com.tencent.imsdk.TIMManager.getInstance().getLoginUser()));
    }

    /** Signs in and opens the main screen. */
    public static MainActivity main() {
        signIn();
        return start(MainActivity.class);
    }

    /** The signed-in doctor sends a text in his chat with 李华 (10002), which ends stored as sent. */
    public static void sendsInAChat(String text) {
        ChatActivity chat = start(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("sessionId", "10002").putExtra("sessionType", 0));
        ((EditText) chat.findViewById(R.id.et_chat_input)).setText(text);
        chat.findViewById(R.id.tv_chat_send).performClick();
        await("the text stored as sent", () -> {
            for (com.elviro.annetconsultation.bean.MessageItem item : AppManager.getInstance().getMessageStore().getMessages("10002")) {
                if (text.equals(item.getMessage()) && item.getIsSuccessSend() == 2) return true;
            }
            return false;
        });
    }

    /** Whether the activity started one whose class has this simple name (left in the started list). */
    public static boolean opened(Activity activity, String simpleName) {
        return SignedIn.opened(activity, simpleName);
    }

    /** The view holding this text in the dialog shown last (a CustomDialog's button, a row, ...), or null. */
    public static View inLatestDialog(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog == null ? null : withText(dialog.getWindow().getDecorView(), text);
    }

    /** The first EditText of the dialog shown last. */
    public static EditText dialogInput() {
        return first(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
    }

    public static View withText(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = withText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = first(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The fragment of that class the activity holds (at any depth), or null. */
    public static <F extends android.support.v4.app.Fragment> F fragment(android.support.v4.app.FragmentActivity activity, Class<F> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    private static <F extends android.support.v4.app.Fragment> F find(android.support.v4.app.FragmentManager fm, Class<F> type) {
        for (android.support.v4.app.Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            F inner = find(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    /** Lays a list out on a phone-sized screen (its rows get their views). */
    public static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** Lays a list out and taps its row. */
    public static void tapRow(RecyclerView list, int position) {
        layOut(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
