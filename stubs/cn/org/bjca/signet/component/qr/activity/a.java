// Stand-in for the signing SDK's QR-scan plugin (cn.org.bjca.signet.component.qr.activity.a, loaded by reflection from
// SignetCossApiActivity): the camera is a device, so the code the QR image carries is typed into a dialog instead.
// It answers like the plugin: message 1 with the code, or -1 with 0x11000001 when the user cancels.
package cn.org.bjca.signet.component.qr.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.EditText;

public class a {

    void useQrFuncInvoke(Context context, final Handler handler) {
        final EditText code = new EditText(context);
        code.setHint("二维码内容");
        new AlertDialog.Builder(context)
                .setTitle("扫描二维码")
                .setView(code)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.obtainMessage(1, code.getText().toString().trim()).sendToTarget();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.obtainMessage(-1, "0x11000001").sendToTarget();
                    }
                })
                .show();
    }
}
