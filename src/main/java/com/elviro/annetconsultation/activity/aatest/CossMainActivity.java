/*
 * Drives a signing facade from a test screen. Most buttons read the app id and service URL fields,
 * build a facade through SignetFacade.init, and call one operation with other field values.
 * Activation feeds later steps. When activation returns the all-zero code or 0x81400003, the
 * returned code is stored in activationCode and written into the mssPid field. The fingerprint,
 * sign, user-state, certificate and delete handlers then read that field. Callback operations post
 * their field updates with runOnUiThread, while getCerts, clearCert and getUserList return a
 * result that the click handler shows directly.
 */
package com.elviro.annetconsultation.activity.aatest;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.hospital.szykyy.R;

import cn.org.bjca.signet.coss.component.core.enums.FingerprintSwitch;
import app.card.callback.ActiveCallback;
import app.card.callback.CertCallback;
import app.card.callback.CertDetailCallback;
import app.card.callback.InfoCallback;
import app.card.callback.OperationCallback;
import cn.org.bjca.signet.coss.component.core.enums.CertType;
import app.card.tasks.SignetFacade;
import app.card.model.CodeInfo;
import app.card.model.KeyedParams;
import app.card.model.OperationResult;
import app.card.model.StringParams;
import app.card.model.TokenInfo;
import app.card.model.UrlInfo;
import app.card.model.UserCardInfo;

/**
 * Holds references to the layout's inputs and buttons for the life of the screen. The inputs are
 * the only source of operation parameters, so the usual order is to activate first and then run
 * operations with the mssPid that activation filled in.
 */
public class CossMainActivity extends Activity {
    /**
     * Each input is read with trim() on every click, so edits take effect on the next operation
     * without any save step.
     */
    private EditText appIdInput;
    private EditText servUrlInput;
    private EditText authCodeInput;
    /**
     * This field is filled automatically by any activation that returns a code, and can also be
     * typed by hand. Fingerprint switching, signing, user state, getCerts and clearCert all pass
     * its text to the facade.
     */
    private EditText mssPidInput;
    private EditText signIdInput;
    /**
     * PIN activation and the PIN signing calls read this field, and a successful signBackPin also
     * overwrites it.
     */
    private EditText pinInput;
    /**
     * Signing results are shown here as user name and card number under Signature and Cert labels.
     */
    private EditText signResultInput;
    private EditText certInput;
    private EditText userListInput;

    private Button activeButton;
    private Button activePinButton;
    private Button activePinCheckUserInfoButton;
    private Button qrActiveButton;
    private Button qrActivePinButton;
    private Button enableFingerButton;
    private Button disableFingerButton;
    private Button signButton;
    private Button signBackPinButton;
    private Button signWithPinButton;
    private Button signChallengePinButton;
    private Button qrSignButton;
    private Button qrSignWithPinButton;
    private Button checkUserStateButton;
    private Button getCertButton;
    private Button deleteCertButton;
    private Button getUserListButton;

    private Button clearCacheButton;

    /**
     * Aliases the activity itself so anonymous listeners can pass it to the facade and to Toast
     * without qualifying this.
     */
    private final Context context = this;
    /**
     * Written on the UI thread, together with the mssPid field, whenever an activation callback
     * returns a code.
     */
    private String activationCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before the findViewById lookups below, or they find no views.
        setContentView(R.layout.activity_coss_main);
        appIdInput = (EditText) findViewById(R.id.et_appid);
        // Prefills the app id and service URL so the facade can be initialised without typing.
        // Both are re-read on every click.
        appIdInput.setText("YOUR_APP_ID");
        servUrlInput = (EditText) findViewById(R.id.et_servUrl);
        servUrlInput.setText("https://coss-dev.isignet.cn:18759/coss/");
        authCodeInput = (EditText) findViewById(R.id.et_authcode);
        mssPidInput = (EditText) findViewById(R.id.et_msspid);
        signIdInput = (EditText) findViewById(R.id.et_signid);
        pinInput = (EditText) findViewById(R.id.et_pin);
        signResultInput = (EditText) findViewById(R.id.et_sign_result);
        certInput = (EditText) findViewById(R.id.et_get_cert);
        userListInput = (EditText) findViewById(R.id.et_user_list);
        activeButton = (Button) findViewById(R.id.btn_active);
        // Activation with an authorization code is delegated to activate(); the same result
        // handling is repeated in each activation handler below.
        activeButton.setOnClickListener(view -> activate(view));
        activePinButton = (Button) findViewById(R.id.btn_active_pin);
        activePinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Activation with an authorization code plus PIN. The all-zero code and 0x81400003
                // both keep the returned code: the first shows a fixed toast, the second shows the
                // result's message. Any other code is shown as code plus message.
                SignetFacade.init(appIdInput.getText().toString().trim(), servUrlInput.getText().toString().trim()).
                        reqCertWithPin(context, authCodeInput.getText().toString().trim(), pinInput.getText().toString().trim(), new ActiveCallback() {
                            @Override
                            public void onResult(final CodeInfo info) {
                                // equalsIgnoreCase lets the result code match in either hex letter
                                // case.
                                if (info.getResultCode().equalsIgnoreCase("0x00000000")) {
                                    showToast("激活成功");
                                    // Posting with runOnUiThread keeps the EditText update on the
                                    // main thread, whatever thread delivers the callback.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            activationCode = info.getCode();
                                            mssPidInput.setText(info.getCode());
                                        }
                                    });
                                } else if (info.getResultCode().equalsIgnoreCase("0x81400003")) {
                                    showToast(info.getResultMessage());
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            activationCode = info.getCode();
                                            mssPidInput.setText(info.getCode());
                                        }
                                    });
                                } else {
                                    // On failure the code and message are joined by one space, so
                                    // code E1 with message bad shows as "E1 bad".
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showToast(info.getResultCode() + " " + info.getResultMessage());
                                        }
                                    });
                                }
                            }
                        });
            }
        });
        activePinCheckUserInfoButton = (Button) findViewById(R.id.btn_active_pin_checkuserinfo);
        activePinCheckUserInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same inputs and branching as the PIN activation, but calls
                // reqCertWithPinCheckUserInfo.
                SignetFacade.init(appIdInput.getText().toString().trim(), servUrlInput.getText().toString().trim()).
                        reqCertWithPinCheckUserInfo(context, authCodeInput.getText().toString().trim(), pinInput.getText().toString().trim(), new ActiveCallback() {
                            @Override
                            public void onResult(final CodeInfo info) {
                                if (info.getResultCode().equalsIgnoreCase("0x00000000")) {
                                    showToast("激活成功");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            activationCode = info.getCode();
                                            mssPidInput.setText(info.getCode());
                                        }
                                    });
                                } else if (info.getResultCode().equalsIgnoreCase("0x81400003")) {
                                    showToast(info.getResultMessage());
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            activationCode = info.getCode();
                                            mssPidInput.setText(info.getCode());
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showToast(info.getResultCode() + " " + info.getResultMessage());
                                        }
                                    });
                                }
                            }
                        });
            }
        });
        qrActiveButton = (Button) findViewById(R.id.btn_qr_active);
        qrActiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // QR activation reads no auth code or PIN from the fields, only the app id and
                // service URL.
                SignetFacade.init(appIdInput.getText().toString().trim(), servUrlInput.getText().toString().trim()).
                        qrReqCert(context, new ActiveCallback() {
                            @Override
                            public void onResult(final CodeInfo info) {
                                if (info.getResultCode().equalsIgnoreCase("0x00000000")) {
                                    showToast("激活成功");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            activationCode = info.getCode();
                                            mssPidInput.setText(info.getCode());
                                        }
                                    });
                                } else if (info.getResultCode().equalsIgnoreCase("0x81400003")) {
                                    showToast(info.getResultMessage());
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            activationCode = info.getCode();
                                            mssPidInput.setText(info.getCode());
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showToast(info.getResultCode() + " " + info.getResultMessage());
                                        }
                                    });
                                }
                            }
                        });
            }
        });
        qrActivePinButton = (Button) findViewById(R.id.btn_qr_active_pin);
        qrActivePinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // qrReqCertWithPin activates by QR code with only the PIN, so its result gets the same
                // handling as the other activations: a returned code replaces the mssPid field and the
                // stored activation code.
                SignetFacade.init(appIdInput.getText().toString().trim(), servUrlInput.getText().toString().trim()).
                        qrReqCertWithPin(context, pinInput.getText().toString().trim(), new ActiveCallback() {
                            @Override
                            public void onResult(final CodeInfo info) {
                                if (info.getResultCode().equalsIgnoreCase("0x00000000")) {
                                    showToast("激活成功");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            activationCode = info.getCode();
                                            mssPidInput.setText(info.getCode());
                                        }
                                    });
                                } else if (info.getResultCode().equalsIgnoreCase("0x81400003")) {
                                    showToast(info.getResultMessage());
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            activationCode = info.getCode();
                                            mssPidInput.setText(info.getCode());
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showToast(info.getResultCode() + " " + info.getResultMessage());
                                        }
                                    });
                                }
                            }
                        });
            }
        });
        enableFingerButton = (Button) findViewById(R.id.btn_enable_finger);
        enableFingerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fingerprint switching needs an mssPid from a prior activation or typed in. Only
                // a toast reports the result, and nothing is stored.
                SignetFacade.init(appIdInput.getText().toString().trim(), servUrlInput.getText().toString().trim()).
                        switchFingerprint(context, mssPidInput.getText().toString().trim(), FingerprintSwitch.ENABLE_FINGER, new OperationCallback() {
                            @Override
                            public void onResult(OperationResult result) {
                                if (result.getResultCode().equalsIgnoreCase("0x00000000")) {
                                    showToast("开启指纹成功");
                                } else {
                                    showToast(result.getResultCode() + " " + result.getResultMessage());
                                }
                            }
                        });
            }
        });
        disableFingerButton = (Button) findViewById(R.id.btn_disable_finger);
        disableFingerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same call as the enable handler, with DISABLE_FINGER.
                SignetFacade.init(appIdInput.getText().toString().trim(), servUrlInput.getText().toString().trim()).
                        switchFingerprint(context, mssPidInput.getText().toString().trim(), FingerprintSwitch.DISABLE_FINGER,
                                new OperationCallback() {
                                    @Override
                                    public void onResult(OperationResult result) {
                                        if (result.getResultCode().equalsIgnoreCase("0x00000000")) {
                                            showToast("关闭指纹成功");
                                        } else {
                                            showToast(result.getResultCode() + " " + result.getResultMessage());
                                        }
                                    }
                                });
            }
        });
        signButton = (Button) findViewById(R.id.btn_sign);
        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signs with the mssPid and sign id fields. On the all-zero code, the result's
                // user name and card number go to the result field.
                SignetFacade.init(appIdInput.getText().toString().trim(), servUrlInput.getText().toString().trim()).
                        sign(context, mssPidInput.getText().toString().trim(), signIdInput.getText().toString().trim(),
                                new CertCallback() {
                                    @Override
                                    public void onResult(final UserCardInfo info) {
                                        if (info.getResultCode().equalsIgnoreCase("0x00000000")) {
                                            showToast("签名成功");
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // For user name A and card number B, the field reads
                                                    // "Signature : A" and, on the next line, "Cert : B".
                                                    signResultInput.setText("Signature : " + info.getUserName() + "\nCert : " + info.getCardNumber());
                                                }
                                            });
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showToast(info.getResultCode() + " " + info.getResultMessage());
                                                }
                                            });
                                        }
                                    }
                                });
            }
        });
        signBackPinButton = (Button) findViewById(R.id.btn_sign_back_pin);
        signBackPinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // signBackPin reports a UrlInfo. On success, its URL is written into the PIN field
                // and the name and number go to the result field.
                SignetFacade.init(appIdInput.getText().toString().trim(), servUrlInput.getText().toString().trim())
                        .signBackPin(context, mssPidInput.getText().toString().trim(), signIdInput.getText().toString().trim(), new CertDetailCallback() {
                            @Override
                            public void onResult(UrlInfo result) {
                                if (result.getResultCode().equalsIgnoreCase("0x00000000")) {
                                    showToast("签名成功");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The returned URL replaces whatever PIN was typed, so
                                            // a later PIN-based call sends this text unless the
                                            // field is retyped.
                                            pinInput.setText(result.getUrl());
                                            signResultInput.setText("Signature : " + result.getUserName() + "\nCert : " + result.getCardNumber());
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showToast(result.getResultCode() + " " + result.getResultMessage());
                                        }
                                    });
                                }
                            }
                        });
            }
        });
        signWithPinButton = (Button) findViewById(R.id.btn_sign_with_pin);
        signWithPinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PIN signing reads mssPid, sign id and PIN. Here the success toast is also posted
                // inside the UI runnable, together with the result text.
                SignetFacade.init(appIdInput.getText().toString().trim(), servUrlInput.getText().toString().trim())
                        .signWithPin(context, mssPidInput.getText().toString().trim(), signIdInput.getText().toString().trim(),
                                pinInput.getText().toString().trim(), new CertDetailCallback() {
                                    @Override
                                    public void onResult(final UrlInfo result) {
                                        if (result.getResultCode().equalsIgnoreCase("0x00000000")) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showToast("签名成功");
                                                    signResultInput.setText("Signature : " + result.getUserName() + "\nCert : " + result.getCardNumber());
                                                }
                                            });
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showToast(result.getResultCode() + " " + result.getResultMessage());
                                                }
                                            });
                                        }
                                    }
                                });
            }
        });
        signChallengePinButton = (Button) findViewById(R.id.btn_sign_challenge_pin);
        // Challenge signing is delegated to signChallenge(), which reads none of the input fields.
        signChallengePinButton.setOnClickListener(view -> signChallenge(view));
        qrSignButton = (Button) findViewById(R.id.btn_qr_sign);
        qrSignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Besides the app id and URL, QR signing reads only the mssPid field.
                SignetFacade.init(appIdInput.getText().toString().trim(), servUrlInput.getText().toString().trim())
                        .qrSign(context, mssPidInput.getText().toString().trim(), new CertCallback() {
                            @Override
                            public void onResult(final UserCardInfo result) {
                                if (result.getResultCode().equalsIgnoreCase("0x00000000")) {
                                    showToast("签名成功");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            signResultInput.setText("Signature : " + result.getUserName() + "\nCert : " + result.getCardNumber());
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showToast(result.getResultCode() + " " + result.getResultMessage());
                                        }
                                    });
                                }
                            }
                        });
            }
        });
        qrSignWithPinButton = (Button) findViewById(R.id.btn_qr_sign_with_pin);
        qrSignWithPinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // QR signing with PIN calls signQrWithPin and passes the PIN field text after the
                // mssPid.
                SignetFacade.init(appIdInput.getText().toString().trim(), servUrlInput.getText().toString().trim())
                        .signQrWithPin(context, mssPidInput.getText().toString().trim(), pinInput.getText().toString().trim(),
                                new CertCallback() {
                                    @Override
                                    public void onResult(final UserCardInfo result) {
                                        if (result.getResultCode().equalsIgnoreCase("0x00000000")) {
                                            showToast("签名成功");
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    signResultInput.setText("Signature : " + result.getUserName() + "\nCert : " + result.getCardNumber());
                                                }
                                            });
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showToast(result.getResultCode() + " " + result.getResultMessage());
                                                }
                                            });
                                        }
                                    }
                                });
            }
        });

        checkUserStateButton = (Button) findViewById(R.id.btn_check_user_state);
        checkUserStateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On success the toast shows the result's token as the user state code. On failure
                // it shows only the result code, without the message.
                SignetFacade.init(appIdInput.getText().toString().trim(), servUrlInput.getText().toString().trim())
                        .getUserState(context, mssPidInput.getText().toString().trim(), new InfoCallback() {
                            @Override
                            public void onResult(TokenInfo result) {
                                if (result.getResultCode().equalsIgnoreCase("0x00000000")) {
                                    showToast("获取用户状态成功，用户状态码：" + result.getToken());
                                } else {
                                    showToast("获取用户状态失败，错误码：" + result.getResultCode());
                                }
                            }
                        });
            }
        });

        getCertButton = (Button) findViewById(R.id.btn_get_cert);
        getCertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCerts returns its KeyedParams directly, so the call runs inside the click
                // handler on the main thread and its result is shown without runOnUiThread.
                KeyedParams keyedParams = SignetFacade.init(appIdInput.getText().toString().trim(), servUrlInput.getText().toString().trim())
                        .getCerts(context, mssPidInput.getText().toString().trim(), CertType.ALL_CERT);
                if (keyedParams.getResultCode().equalsIgnoreCase("0x00000000")) {
                    // On success the toString form of getKeyedValues() goes straight into the
                    // certificate field.
                    certInput.setText(keyedParams.getKeyedValues().toString());
                } else {
                    certInput.setText(keyedParams.getResultCode() + " " + keyedParams.getResultMessage());
                }
            }
        });

        deleteCertButton = (Button) findViewById(R.id.btn_delete_cert);
        deleteCertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clearCert also returns synchronously. It receives the same mssPid and ALL_CERT
                // arguments as getCerts.
                OperationResult operationResult = SignetFacade.init(appIdInput.getText().toString().trim(), servUrlInput.getText().toString().trim())
                        .clearCert(context, mssPidInput.getText().toString().trim(), CertType.ALL_CERT);
                if (operationResult.getResultCode().equalsIgnoreCase("0x00000000")) {
                    showToast("删除成功");
                } else {
                    showToast(operationResult.getResultCode() + " " + operationResult.getResultMessage());
                }
            }
        });

        getUserListButton = (Button) findViewById(R.id.btn_get_user_list);
        getUserListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getUserList takes only the context, and on success its attributes are shown
                // through toString.
                StringParams stringParams = SignetFacade.init(appIdInput.getText().toString().trim(), servUrlInput.getText().toString().trim())
                        .getUserList(context);
                if (stringParams.getResultCode().equalsIgnoreCase("0x00000000")) {
                    userListInput.setText(stringParams.getAttributes().toString());
                } else {
                    userListInput.setText(stringParams.getResultCode() + " " + stringParams.getResultMessage());
                }
            }
        });

        clearCacheButton = (Button) findViewById(R.id.btn_clear_cache);
        clearCacheButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears field text on screen only; nothing is sent to the facade. The PIN field
                // and activationCode keep their values.
                appIdInput.setText("");
                servUrlInput.setText("");
                authCodeInput.setText("");
                mssPidInput.setText("");
                signIdInput.setText("");
                signResultInput.setText("");
                certInput.setText("");
                userListInput.setText("");
            }
        });
    }

    /**
     * Passes the trimmed auth code to reqCert and handles the result like the other activations. A
     * returned code is stored on the all-zero code or 0x81400003; any other code is toasted with
     * its message. The view argument is not used.
     */
    private void activate(View view) {
        SignetFacade.init(appIdInput.getText().toString().trim(), servUrlInput.getText().toString().trim()).
                reqCert(context, authCodeInput.getText().toString().trim(), new ActiveCallback() {
                    @Override
                    public void onResult(final CodeInfo info) {
                        if (info.getResultCode().equalsIgnoreCase("0x00000000")) {
                            showToast("激活成功");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activationCode = info.getCode();
                                    mssPidInput.setText(info.getCode());
                                }
                            });
                        } else if (info.getResultCode().equalsIgnoreCase("0x81400003")) {
                            showToast(info.getResultMessage());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activationCode = info.getCode();
                                    mssPidInput.setText(info.getCode());
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast(info.getResultCode() + " " + info.getResultMessage());
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Signs a challenge with fixed app id, URL, token and PIN instead of the input fields. It only
     * logs the result's toString through LogUtils, so nothing on screen changes.
     */
    private void signChallenge(View view) {
        SignetFacade.init("YOUR_APP_ID", "https://coss-dev.isignet.cn:18759/coss/")
                .signChallengePin(CossMainActivity.this, "YOUR_CHALLENGE_TOKEN", "YOUR_PIN", info -> {
                    LogUtils.logMessage(info.toString());
                });
    }

    /**
     * Shows a short toast on the activity context. Callbacks sometimes post it through
     * runOnUiThread and sometimes call it directly.
     */
    private void showToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
