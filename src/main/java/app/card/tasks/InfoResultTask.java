package app.card.tasks;

import android.content.Context;

import app.card.callback.InfoCallback;
import app.card.model.TokenInfo;
import app.sign.result.UserInfoRequest;
import app.sign.request.UserStateRequest;

/**
 * User-state query for the given user. The result reaches the callback as TokenInfo, after busy is
 * cleared.
 */
final class InfoResultTask extends UserStateRequest {

    InfoResultTask(SignetCore core, Context context, String userid, InfoCallback callback){
        super(context, userid);
        this.callback = callback;
    }

    private InfoCallback callback;
    @Override
    public final void onResult(UserInfoRequest result) {
        TokenInfo info = Converter.toUserInfo(result);
        callback.onResult(info);
    }
}
