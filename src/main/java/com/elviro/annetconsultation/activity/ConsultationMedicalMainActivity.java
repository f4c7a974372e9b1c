/*
 * Shows one patient's medical data as tabbed pages (records, imaging, orders, lab results, other)
 * in a single fragment container, and can join a shared-screen session for a consultation.
 * onCreate reads the intent extras, then initViews picks the first page from medicalType, the
 * hospital's organization code and cdsVersion. switchPage opens a fresh transaction, hides every
 * fragment, builds the shared arguments and calls one show method, which adds or shows its
 * fragment, commits and sets currentPage. A tab whose data DataRefreshState has not marked as
 * loaded is fetched on a worker thread first, and that thread posts a page code to messageHandler.
 * Once SameScreenService is bound, tasks from the service arrive as local broadcasts, and page
 * switches made locally are sent back through onScreenTask; EventBus delivers battery, VPN-login
 * and screen-capture events.
 */
package com.elviro.annetconsultation.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.ThemeResources;
import com.elviro.annetconsultation.activity.confirmadvice.ConfirmAdviceActivity;
import com.elviro.annetconsultation.activity.writeopinion.WriteOpinionActivity;
import com.elviro.annetconsultation.bean.CDSRequestResult;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.ConsultationMember;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.ScreenServiceInfoBean;
import com.elviro.annetconsultation.bean.ScreenTask;
import com.elviro.annetconsultation.bean.ShortNumBean;
import com.elviro.annetconsultation.bean.vpn.SangforVPNConfig;
import com.elviro.annetconsultation.engine.BatteryReceiver;
import com.elviro.annetconsultation.engine.ConsultationService;
import com.elviro.annetconsultation.engine.HospitalEngineImpl;
import com.elviro.annetconsultation.engine.ScreenVersionApi;
import com.elviro.annetconsultation.engine.VpnManager;
import com.elviro.annetconsultation.engine.event.BatteryEvent;
import com.elviro.annetconsultation.engine.event.VpnLoginResultHolder;
import com.elviro.annetconsultation.engine.event.ScreenCaptureHolder;
import com.elviro.annetconsultation.fragment.ConsultationMedicalBaseFragment;
import com.elviro.annetconsultation.fragment.HoloMedicalDoctorAdviceFragment;
import com.elviro.annetconsultation.fragment.HoloMedicalEmrFragment;
import com.elviro.annetconsultation.fragment.HoloMedicalEmrListFragment;
import com.elviro.annetconsultation.fragment.HoloMedicalEmrListPdfFragment;
import com.elviro.annetconsultation.fragment.HoloMedicalLisExamineFragment;
import com.elviro.annetconsultation.fragment.HoloMedicalPacsFragment;
import com.elviro.annetconsultation.fragment.LisExamineDetailFragment;
import com.elviro.annetconsultation.fragment.PrescriptionFragment;
import com.elviro.annetconsultation.fragment.customrecorddetail.CustomRecordDetailFragment;
import com.elviro.annetconsultation.fragment.holomedicalother.HoloMedicalOtherFragment;
import com.elviro.annetconsultation.network.WebServiceTask;
import com.elviro.annetconsultation.request.CdsRequestManager;
import com.elviro.annetconsultation.request.ConsultationInfo;
import com.elviro.annetconsultation.request.DataRefreshState;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.request.PdfDownloader;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.samescreen.SameScreenServer;
import com.elviro.annetconsultation.samescreen.SameScreenService;
import com.elviro.annetconsultation.track.ActionLogger;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.BatteryView;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.annetconsultation.view.FloatButton;
import com.elviro.annetconsultation.view.popup.PopupBuilder;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConsultationMedicalMainActivity extends BaseActivity implements View.OnClickListener,
        ConsultationMedicalBaseFragment.ScreenTaskCallback {

    /**
     * Assigned again on every switchPage and read by isShowingLisDetail and toggleExamineOnTime,
     * so it stays null until the first page switch.
     */
    private FragmentManager fragmentManager;
    /**
     * Transaction opened by the latest switchPage; the show methods queue their add/show steps on
     * it and commitTransaction commits it. loadPatientData's completion also queues onto whatever
     * transaction is current.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * Rebuilt on every switchPage, but a fragment only receives it when the fragment is first
     * created, so later changes never reach an existing fragment.
     */
    private Bundle fragmentArgs;
    /**
     * 病历数据
     */
    private HoloMedicalEmrFragment emrFragment;
    /**
     * Record-list page (page code 200201), used when cdsVersion is 2.0 or higher.
     */
    private HoloMedicalEmrListFragment emrListFragment;
    /**
     * Record PDF page (page code 200202); same class as orderPdfFragment but a separate instance.
     */
    private HoloMedicalEmrListPdfFragment emrPdfFragment;


    /**
     * 影像
     */
    public HoloMedicalPacsFragment pacsFragment;
    /**
     * 医嘱界面
     */
    private HoloMedicalDoctorAdviceFragment doctorAdviceFragment;

    /**
     * Shown on the orders tab in place of doctorAdviceFragment when the consultation's
     * patientSnoType is "1".
     */
    private PrescriptionFragment prescriptionFragment;
    /**
     * 检验
     */
    private HoloMedicalLisExamineFragment lisExamineFragment;
    /**
     * Lab-result PDF page (page code 200702); it records currentPage as 2005 so the lab tab is
     * highlighted.
     */
    private HoloMedicalEmrListPdfFragment orderPdfFragment;
    /**
     * 其他
     */
    private HoloMedicalOtherFragment otherFragment;
    /**
     * Receives SameScreenService tasks through screenTaskReceiver once the service connects.
     */
    public LocalBroadcastManager localBroadcastManager;
    private ImageView backImage;
    private LinearLayout emrLayout;
    private LinearLayout imageLayout;
    private LinearLayout medicineLayout;
    private LinearLayout flaskLayout;
    private LinearLayout otherLayout;
    /**
     * Underline views under the five tabs; updateTabHighlight colours exactly one of them from
     * currentPage.
     */
    private View emrTabView;
    private View imageTabView;
    private View medicineTabView;
    private View flaskTabView;
    private View otherTabView;
    /**
     * Comes from the "hospital" extra or from applyHospital; its organization code chooses between
     * the PDF, list and classic record pages throughout this class.
     */
    private NewHospitalBean hospitalBean;
    /**
     * Opens WriteOpinionActivity; updateFloatButtons decides whether it is visible.
     */
    private FloatButton floatButton;
    /**
     * Hidden until a capture URL arrives; tapping it opens the capture full size.
     */
    private FloatButton screenCaptureButton;
    /**
     * Hidden by updateFloatButtons; when clicked it requests a short number.
     */
    private FloatButton shortNumButton;
    private LinearLayout mainHeadLayout;
    /***
     * 1001：病历
     * 1002：影像
     * 1003：检验
     * 1004：医嘱
     * 1005：全景
     */
    private int medicalType = 1001;
    // 机构名称
    private String orgName = "";
    /**
     * 当前正在显示的页面
     */
    private int currentPage = -1;
    /**
     * Non-null only after onServiceConnected; onResumeClick uses it to choose between toggling
     * sync and starting the service, and onDestroy uses it to decide whether to unbind.
     */
    private SameScreenService.ScreenBinder screenBinder = null;
    // 控制字体大小
    // 0:小（14sp），33:中（16sp），66:大（18sp），100:超大（20sp）
    private int fontProgress = 33;
    private final Context context = this;
    private View exitAvView;
    private View resumeAvView;
    private BatteryReceiver batteryReceiver = null;
    private TextView powerNumText;
    private BatteryView batteryView;
    /**
     * Taken from the consultation or the focused hospital. At 2.0 or higher the record-list page
     * and list requests are used; at 2.1 or higher lab data uses requestLisList.
     */
    private double cdsVersion = 1.0;
    private ImageView emrRightImage;
    private TextView emrRightText;
    /**
     * Set when setOrientation asks for landscape and cleared in onConfigurationChanged once
     * portrait is requested again; it survives recreation through onSaveInstanceState.
     */
    private boolean fullScreenMode = false;
    /**
     * Last orientation passed to setOrientation; onConfigurationChanged compares against it to
     * decide whether to leave full screen.
     */
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    /**
     * Kept so showShortNumPopup can refuse to open a second popup while one is showing, and so
     * dismissPopup can close it.
     */
    private PopupBuilder popupWindow;
    private LinearLayout medicalMainLayout;
    private LinearLayout baseHeadLayout;
    /**
     * At most one lock is held: acquireWakeLock creates it only when null, and releaseWakeLock
     * nulls it after release.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * When true, the resume-sync button stays hidden and finishWithChat does not reopen the chat.
     */
    private boolean academic = false;

    /**
     * 处理服务绑定回调
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Runs once binding succeeds. The task receiver is registered here rather than in
            // onCreate, so no service task is handled before screenBinder is set; onDestroy
            // unregisters it only when screenBinder is non-null, which matches this pairing.
            LogUtils.logMessage("ServiceConnection onServiceConnected");
            //绑定服务成功,保持屏幕常亮
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            screenBinder = (SameScreenService.ScreenBinder) service;
            IntentFilter filter = new IntentFilter();
            filter.addAction("SAMESCREEN.SAMESCREENCONTROL.TASKFROMSERVICE");
            localBroadcastManager.registerReceiver(screenTaskReceiver, filter);
            SameScreenServer.getInstance().setResponseState(true);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.logMessage("onServiceDisconnected" + name);
        }
    };
    /**
     * Turns service tasks into page switches or forwards them to screenTaskListeners; it runs on
     * the main thread, as local broadcast delivery does.
     */
    private final BroadcastReceiver screenTaskReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter already limits the action, but the check also drops intents with no
            // action.
            if (action == null || !action.equals("SAMESCREEN.SAMESCREENCONTROL.TASKFROMSERVICE")) {
                return;
            }

            // The "TASK" extra is expected to hold a ScreenTask; a missing extra would fail on the
            // toString call below.
            final ScreenTask task = (ScreenTask) intent.getSerializableExtra("TASK");

            LogUtils.logMessage("同屏服务接收处 ScreenUser：" + task.toString());

            // isShowingLisDetail also returns true while fragmentManager is still null, so remote
            // tasks are ignored until this activity has switched a page itself.
            if (isShowingLisDetail()) {//不响应外部指令
                return;
            }

            //同屏任务处理
            if (task.getTaskLevel() <= 2) {
                // Tasks of level 2 or lower are page switches. The remote page code is mapped to a
                // local one: for "455861990-H", 2002 becomes 200202 and 2005 becomes 200702; for
                // the other two codes, only 2002 becomes 200202; for any other organization with a
                // consultation and cdsVersion 2.0 or higher, 2002 becomes 200201. Other codes pass
                // through unchanged.
                int page = task.getTaskActivityID();

                if ("455861990-H".equals(hospitalBean.getOrgCode())) {
                    switch (page) {
                        case 2002:
                            page = 200202;
                            break;

                        case 2005:
                            page = 200702;
                            break;

                    }
                } else if ("455942045W".equals(hospitalBean.getOrgCode()) || "12410000415801934L".equals(hospitalBean.getOrgCode())) {

                    if (page == 2002) {
                        page = 200202;
                    }
                } else {
                    if (consultation != null && cdsVersion >= 2.0) {
                        if (page == 2002) {//自动进入新版病历界面
                            page = 200201;
                        }
                    }
                }

                // resetState is true so switchPage does not echo a patient task back to the
                // service that sent this one.
                if (currentPage != page) {
                    switchPage(page, true);
                }

            } else {
                // Tasks above level 2 are left to registered listeners, called in the order they
                // were added.
                if (screenTaskListeners.size() > 0) {
                    for (int i = 0; i < screenTaskListeners.size(); i++) {
                        screenTaskListeners.get(i).onScreenTask(task);
                    }
                }
            }
        }
    };
    /**
     * 会诊对象
     */
    private Consultation consultation = null;
    /**
     * switchPage also recognizes 3 and 4, which add "CLOUD_IMAGE" and "orgName" to the fragment
     * arguments. readIntentExtras forces 1 whenever a consultation extra is present.
     */
    private int consultationMode = 0; //1:会话 0：病患
    /**
     * 是否按时间排序真，否则按检验分类
     */
    private boolean examineOnTime = true;
    /**
     * Listeners are added through addFontSizeListener and kept for the life of the activity; no
     * removal method is defined here.
     */
    private final List<FontSizeListener> fontSizeListeners = new ArrayList<>();

    /**
     * Public so fragments can register; filled only from outside this class.
     */
    public List<ScreenTaskListener> screenTaskListeners = new ArrayList<>();
    /**
     * Latest capture location, set by showScreenImage or the capture event and opened by
     * openBigImage.
     */
    private String screenImageUrl = "";
    /**
     * Created as a field, so it binds to the main looper; worker threads in requestAdviceData,
     * requestExamineData and requestPacsData post a page code here, so the fragment switch runs on
     * the UI thread after the data request.
     */
    @SuppressLint("HandlerLeak")
    private final Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2004:
                    switchPage(2004, false);
                    break;
                case 2005:
                    switchPage(2005, false);
                    break;
                case 2006:
                    switchPage(2006, false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A blank PACS state means imaging has not been fetched: a loading dialog is shown and
     * requestPacsData runs on a new thread and switches to 2006 afterwards. Otherwise it switches
     * at once and marks PACS as loaded.
     */
    private void handleImageTabClick() {
        if (CommonUtil.isBlank(DataRefreshState.getPacsState())) {
            DialogUtil.showLoadingDialog(ConsultationMedicalMainActivity.this, CommonUtil.getStringRes(R.string.commandtools_waiting), Boolean.TRUE);
            new Thread(this::requestPacsData).start();
        } else {
            switchPage(2006, false);
            DataRefreshState.setPacsLoaded(true);
        }
    }

    /**
     * Reports the current patient number and page to the shared-screen service; onScreenTask drops
     * it when no service is bound.
     */
    private void sendPatientSnoTask() {
        ScreenTask snoTask = new ScreenTask(0, 2,
                new String[]{consultation.getPatientSno()}, currentPage, 0);
        onScreenTask(snoTask);
    }

    /**
     * Builds the transaction every show method uses. Hiding everything first means only the chosen
     * fragment is visible after commit. If the show method returns early because the page is
     * already current, nothing is committed and the queued hides never apply. The same-screen mode
     * is 0 without a consultation, 1 with one, and 2 when the consultation's inSameScreen is above
     * 0. With resetState false, a patient task is sent after the switch; true is used for switches
     * driven by the service, startup, VPN or back-navigation.
     */
    private void switchPage(int page, boolean resetState) {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        /*在开启一个事务之后，先把所有的fragment全部隐藏*/
        hideAllFragments(fragmentTransaction);
        fragmentArgs = new Bundle();

        int orderType;
        if (consultation != null) {
            orderType = 1;
            if (consultation.getInSameScreen() > 0) {
                orderType = 2;
            }
        } else {
            orderType = 0;
        }

        if (3 == consultationMode) {
            fragmentArgs.putInt("CLOUD_IMAGE", 3);
            fragmentArgs.putString("orgName", orgName);
        } else if (4 == consultationMode) {
            fragmentArgs.putInt("CLOUD_IMAGE", 4);
            fragmentArgs.putString("orgName", orgName);
        }
        fragmentArgs.putInt("SAMESCREENMODE", orderType);
        fragmentArgs.putSerializable("consultation", consultation);

        // Codes 2002, 200201 and 200202 are record views, 2004 is orders, 2005 and 200702 are lab,
        // 2006 is imaging and 0 is other; any other code shows nothing and commits nothing.
        switch (page) {
            case 2002:
                showEmrFragment();
                break;
            case 2004:
                showAdviceFragment();
                break;
            case 2005:
                showLisExamineFragment();
                break;
            case 2006:
                showPacsFragment();
                break;
            case 0:
                showOtherFragment();
                break;
            case 200201:
                /*病历列表*/
                showEmrListFragment();
                break;

            case 200202:
                /*病历详情*/
                showEmrPdfFragment();
                break;
            case 200702:
                showOrderPdfFragment();
                break;
            default:
                break;
        }

        if (consultation != null && !resetState) {
            //尝试发送同屏指令
            sendPatientSnoTask();
        }
    }

    /**
     * The add button appears only when the organization config's isDoctorAdvice is exactly "1"; a
     * missing hospital or config gives "" and hides it as INVISIBLE, which keeps its layout space.
     * Its clicks reach onHeadRightClick, which opens ConfirmAdviceActivity for medicalType 1004.
     */
    private void configureAdviceButton() {

        String isDoctorAdvice;
        NewHospitalBean.OrganizationConfigBean organizationConfig;
        if (hospitalBean != null && (organizationConfig = hospitalBean.getOrganizationConfig()) != null) {
            isDoctorAdvice = organizationConfig.getIsDoctorAdvice();
        } else {
            isDoctorAdvice = "";
        }

        headRightText.setVisibility(View.GONE);
        headRightImage.setImageResource(R.drawable.add_press);
        headRightImage.setColorFilter(getResources().getColor(R.color.common_font_dark_gray));
        headRightImage.setVisibility(isDoctorAdvice.equals("1") ? View.VISIBLE : View.INVISIBLE);
        headRightImage.setOnClickListener(this);
    }

    /**
     * 显示医嘱界面
     */
    private void showAdviceFragment() {
        // Returning here skips the commit, so the hides queued by switchPage are discarded and the
        // visible page stays.
        if (2004 == currentPage) {
            LogUtils.logMessage("已在医嘱界面，不做更新");
            return;
        }

        // Consultations with patientSnoType "1" get the prescription page; onCreate also relabels
        // the orders tab for this case.
        if (consultation != null && "1".equals(consultation.getPatientSnoType())) {
            if (prescriptionFragment == null) {
                prescriptionFragment = new PrescriptionFragment();
                fragmentManager = getSupportFragmentManager();
                // Any fragment still under tag "2004", for example one restored by the system, is
                // removed before the new one is added, so the tag points to a single fragment.
                Fragment fragment = fragmentManager.findFragmentByTag("2004");
                if (fragment != null) {
                    fragmentTransaction.remove(fragment);
                }
                fragmentTransaction.add(R.id.fl_consultation_medical_content, prescriptionFragment, "2004");
                fragmentTransaction.addToBackStack(null);
            } else {
                fragmentTransaction.show(prescriptionFragment);
            }
        } else {
            if (doctorAdviceFragment == null) {
                /* 如果为空，则创建一个并添加到界面上 */
                doctorAdviceFragment = new HoloMedicalDoctorAdviceFragment();
                doctorAdviceFragment.setArguments(fragmentArgs);
                fragmentManager = getSupportFragmentManager();
                Fragment fragment = fragmentManager.findFragmentByTag("2004");
                if (fragment != null) {
                    fragmentTransaction.remove(fragment);
                }
                fragmentTransaction.add(R.id.fl_consultation_medical_content, doctorAdviceFragment, "2004");
                fragmentTransaction.addToBackStack(null);
            } else {
                fragmentTransaction.show(doctorAdviceFragment);
            }
        }
        commitTransaction();
        currentPage = 2004;
        updateTabHighlight();

    }

    /**
     * 显示病历界面
     */
    private void showEmrFragment() {
        if (2002 == currentPage) {
            LogUtils.logMessage("已在病历界面，不做更新");
            return;
        }
        if (emrFragment == null) {
            if (consultationMode == 1) {
                DialogUtil.showLoadingDialog(ConsultationMedicalMainActivity.this, CommonUtil.getStringRes(R.string.commandtools_waiting), Boolean.TRUE);
                if (consultation != null) {
                    loadPatientData();
                } else {
                    LogUtils.logMessage("会诊对象为空！");
                }
            }
            /* 如果为空，则创建一个并添加到界面上 */
            emrFragment = new HoloMedicalEmrFragment();
            emrFragment.setArguments(fragmentArgs);
            fragmentTransaction.add(R.id.fl_consultation_medical_content, emrFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.show(emrFragment);
            commitTransaction();
        } else {
            fragmentTransaction.show(emrFragment);
            commitTransaction();
        }
        currentPage = 2002;
        updateTabHighlight();

    }

    // CDS 2.0 病历列表
    private void showEmrListFragment() {
        if (2002 == currentPage) {
            LogUtils.logMessage("已在病历界面，不做更新");
            return;
        }
        if (emrListFragment == null) {
            if (consultationMode == 1) {
                DialogUtil.showWaitingDialog((ConsultationMedicalMainActivity) context);
                if (consultation != null) {
                    loadPatientData();
                } else {
                    LogUtils.logMessage("会诊对象为空！");
                }
            }

            emrListFragment = new HoloMedicalEmrListFragment();
            emrListFragment.setArguments(fragmentArgs);
            fragmentTransaction.add(R.id.fl_consultation_medical_content, emrListFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.show(emrListFragment);
            commitTransaction();
        } else {
            fragmentTransaction.show(emrListFragment);
            commitTransaction();
        }
        currentPage = 2002;
        updateTabHighlight();

    }

    /**
     * Creates and acquires a partial wake lock that also turns the screen on, tagged with this
     * class's canonical name. It does nothing while a lock is already held and gives up quietly if
     * the power service or lock is unavailable. Every failure is caught and logged.
     */
    private void acquireWakeLock() {
        try {
            if (wakeLock == null) {

                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

                if (pm == null) {
                    return;
                }

                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        , this.getClass().getCanonicalName());

                if (wakeLock == null) {
                    return;
                }

                wakeLock.acquire();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logExceptionMessage(e);
        }
    }

    // 病历详情
    private void showEmrPdfFragment() {
        if (2002 == currentPage) {
            LogUtils.logMessage("已在病历界面，不做更新");
            return;
        }
        if (emrPdfFragment == null) {
            if (consultationMode == 1) {
                DialogUtil.showWaitingDialog((ConsultationMedicalMainActivity) context);
                if (consultation != null) {
                    loadPatientData();
                } else {
                    LogUtils.logMessage("会诊对象为空！");
                }
            }

            emrPdfFragment = new HoloMedicalEmrListPdfFragment();
            fragmentArgs.putInt("ConsultationMode", consultationMode);

            // 传入跳转标志
            Intent intent = getIntent();
            if(intent != null) {
                String comeFrom = intent.getStringExtra("comeFrom");
                fragmentArgs.putString("comeFrom", comeFrom);
            }

            emrPdfFragment.setArguments(fragmentArgs);
            fragmentTransaction.add(R.id.fl_consultation_medical_content, emrPdfFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.show(emrPdfFragment);
            commitTransaction();
        } else {
            fragmentTransaction.show(emrPdfFragment);
            commitTransaction();
        }
        currentPage = 2002;
        updateTabHighlight();

    }

    /**
     * Opens ConfirmAdviceActivity with the hospital and "showAddAdvice" set to true.
     */
    private void openConfirmAdvice() {
        Intent intent = new Intent(this, ConfirmAdviceActivity.class);
        intent.putExtra("hospitalBean", hospitalBean);
        intent.putExtra("showAddAdvice", true);
        startActivity(intent);
    }

    // 检验详情
    private void showOrderPdfFragment() {
        if (2005 == currentPage) {
            LogUtils.logMessage("已在病历界面，不做更新");
            return;
        }
        if (orderPdfFragment == null) {

            orderPdfFragment = new HoloMedicalEmrListPdfFragment();
            fragmentArgs.putInt("ConsultationMode", consultationMode);

            // 传入跳转标志
            Intent intent = getIntent();
            if(intent != null) {
                String comeFrom = intent.getStringExtra("comeFrom");
                fragmentArgs.putString("comeFrom", comeFrom);
            }

            orderPdfFragment.setArguments(fragmentArgs);
            fragmentTransaction.add(R.id.fl_consultation_medical_content, orderPdfFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.show(orderPdfFragment);
            commitTransaction();
        } else {
            fragmentTransaction.show(orderPdfFragment);
            commitTransaction();
        }
        currentPage = 2005;
        updateTabHighlight();

    }

    /**
     * 显示是否退出dialog
     */
    private void showQuitDialog() {
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);

        customBuilder.setContentLayout(R.layout.view_base_dialog);
        customBuilder.setPositiveButton(CommonUtil.getStringRes(R.string.annet_ok), this::onQuitConfirmed);
        customBuilder.setNegativeButton(CommonUtil.getStringRes(R.string.annet_cancel), (dialog, which) -> dialog.dismiss());
        customBuilder.setTitle(CommonUtil.getStringRes(R.string.annet_prompt));
        customBuilder.setMessage(CommonUtil.getStringRes(R.string.on_av_meeting_ensure_quit));
        customBuilder.create().show();
    }

    /**
     * A consultation whose inSameScreen is 3 ends the meeting and finishes at once. If a live
     * session is running the user is asked first; otherwise the activity finishes. The response
     * state is cleared in every branch, including when the dialog is shown and later cancelled.
     */
    private void handleExit() {
        if (3 == consultation.getInSameScreen()) {
            SameScreenServer.getInstance().setMeetingState(false);
            finish();
        } else if (CCPApplication.getInstance().isIlvLiveRunning()) {
            showQuitDialog();
        } else {
            finish();
        }
        SameScreenServer.getInstance().setResponseState(false);
    }


    /**
     * 打开字体大小选择窗口
     */
    private void showFontSizeDialog() {
        int defaultFontColor = getResources().getColor(R.color.common_font_gray);
        int currFontColor = getResources().getColor(ThemeResources.getHomeColor());

        Dialog dialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_font_size, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        //字体大小控制
        final TextView smallText = (TextView) view.findViewById(R.id.tv_font_sml);
        final TextView bigText = (TextView) view.findViewById(R.id.tv_font_big);
        final TextView midText = (TextView) view.findViewById(R.id.tv_font_mid);
        final TextView veryBigText = (TextView) view.findViewById(R.id.tv_font_verybig);

        final Set<TextView> textViews = new HashSet<>();
        textViews.add(smallText);
        textViews.add(midText);
        textViews.add(bigText);
        textViews.add(veryBigText);

        final SeekBar fontBar = (SeekBar) view.findViewById(R.id.sb_font_size);

        View.OnClickListener textViewClicker = v -> {
            switch (v.getId()) {
                case R.id.tv_font_big:
                    fontBar.setProgress(66);
                    break;
                case R.id.tv_font_mid:
                    fontBar.setProgress(33);
                    break;
                case R.id.tv_font_sml:
                    fontBar.setProgress(0);
                    break;
                case R.id.tv_font_verybig:
                    fontBar.setProgress(100);
                    break;
                default:
                    break;
            }
        };

        // HashSet order is unspecified, which is harmless because every label gets the same
        // listener.
        for (TextView textView : textViews)
            textView.setOnClickListener(textViewClicker);

        //初始化当前显示状态
        switch (fontProgress) {
            case 0:
                smallText.setTextColor(currFontColor);
                break;
            case 33:
                midText.setTextColor(currFontColor);
                break;
            case 66:
                bigText.setTextColor(currFontColor);
                break;
            case 100:
                veryBigText.setTextColor(currFontColor);
                break;
            default:
                break;
        }
        // Called before the listener is attached, so opening the dialog notifies nobody.
        fontBar.setProgress(fontProgress);
        fontBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                TextView curText;
                int nextFontSize;
                int nextFontProgress;
                if (progress < 16) {
                    curText = smallText;
                    nextFontProgress = 0;
                    nextFontSize = 14;
                } else if (progress < 50) {
                    curText = midText;
                    nextFontProgress = 33;
                    nextFontSize = 16;
                } else if (progress < 83) {
                    curText = bigText;
                    nextFontProgress = 66;
                    nextFontSize = 18;
                } else {
                    curText = veryBigText;
                    nextFontProgress = 100;
                    nextFontSize = 20;
                }

                // Dragging within a bucket, for example from 20 to 45, stays at 33 and returns
                // here, so listeners are notified only when the bucket changes.
                if (nextFontProgress == fontProgress) {
                    return;
                }

                for (TextView textView : textViews) {
                    if (textView != curText) {
                        textView.setTextColor(defaultFontColor);
                    } else {
                        textView.setTextColor(currFontColor);
                    }
                }

                // Listeners get the size in sp, and the new bucket is stored only after they have
                // run.
                notifyFontSize(nextFontSize);

                fontProgress = nextFontProgress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Snaps the thumb to the bucket value; releasing at 40 leaves the bar at 33.
                seekBar.setProgress(fontProgress);
            }
        });

        dialog.show();

    }

    /**
     * Acts only when a fragment tagged "2005" exists: it flips between ordering by time and by
     * item, passes the choice to the fragment and updates the header label.
     */
    private void toggleExamineOnTime() {
        if (fragmentManager != null) {
            HoloMedicalLisExamineFragment lisExamineFragment = (HoloMedicalLisExamineFragment) fragmentManager.findFragmentByTag("2005");
            if (lisExamineFragment != null) {
                examineOnTime = !examineOnTime;
                lisExamineFragment.setOrderByTime(examineOnTime);
                UiUtils.setText(headRightText, CommonUtil.getStringRes(examineOnTime ? R.string.tv_examine_on_time : R.string.tv_examine_on_item));
                headRightText.setTextColor(getResources().getColor(ThemeResources.getHomeColor()));
            }
        }
    }

    /**
     * 显示检验检查界面
     */
    private void showLisExamineFragment() {
        if (2005 == currentPage) {
            LogUtils.logMessage("已在检验界面，不做更新");
            return;
        }
        if (lisExamineFragment == null) {
            /* 如果为空，则创建一个并添加到界面上 */
            lisExamineFragment = new HoloMedicalLisExamineFragment();
            fragmentArgs.putBoolean("isException", false);
            fragmentArgs.putInt("businessType", getBusinessType());
            if (hospitalBean != null && "12440000455350680K".equals(hospitalBean.getOrgCode())) {
                fragmentArgs.putString("orgCode", hospitalBean.getOrgCode());
                examineOnTime = false;
                UiUtils.setText(headRightText, CommonUtil.getStringRes(R.string.tv_examine_on_item));
            }
            lisExamineFragment.setArguments(fragmentArgs);
            fragmentTransaction.add(R.id.fl_consultation_medical_content, lisExamineFragment, "2005");
            fragmentTransaction.addToBackStack(null);
        } else {
            fragmentTransaction.show(lisExamineFragment);
        }
        commitTransaction();
        currentPage = 2005;
        updateTabHighlight();

    }

    /**
     * 显示其他界面
     */
    private void showOtherFragment() {
        if (0 == currentPage) {
            LogUtils.logMessage("已在其它界面，不做更新");
            return;
        }
        if (otherFragment == null) {
            otherFragment = new HoloMedicalOtherFragment();
            otherFragment.setArguments(fragmentArgs);
            fragmentTransaction.add(R.id.fl_consultation_medical_content, otherFragment, "0");
            fragmentTransaction.addToBackStack(null);
        } else {
            fragmentTransaction.show(otherFragment);
        }
        commitTransaction();
        currentPage = 0;
        updateTabHighlight();

    }

    /**
     * 打开同屏/关闭同屏
     */
    private void toggleScreenSync() {
        Boolean isServing = SameScreenServer.getInstance().getIsSameScreenServerIng();
        if (screenBinder != null && !screenBinder.setResponseState(!isServing)) {
            return;
        }


        if (Boolean.valueOf(SameScreenServer.getInstance().getIsSameScreenServerIng())) {
            ActionLogger.logActionWithName(37, "全景病历");
            emrRightText.setText(CommonUtil.getStringRes(R.string.screen_sync_state_open));
            emrRightText.setTextColor(getResources().getColor(ThemeResources.getHomeColor()));
            emrRightImage.setBackground(context.getResources().getDrawable(R.drawable.annet_display_on_switch_android));
            acquireWakeLock();
        } else {
            ActionLogger.logActionWithName(38, "全景病历");
            emrRightText.setText(CommonUtil.getStringRes(R.string.screen_sync_state_close));
            emrRightText.setTextColor(getResources().getColor(R.color.common_font_gray));
            emrRightImage.setBackground(context.getResources().getDrawable(R.drawable.annet_display_off_switch_android));
            releaseWakeLock();
        }
    }

    /**
     * 显示影像界面
     */
    private void showPacsFragment() {
        if (2006 == currentPage) {
            LogUtils.logMessage("已在影像界面，不做更新");
            return;
        }
        if (pacsFragment == null) {
            pacsFragment = new HoloMedicalPacsFragment();
            pacsFragment.setCallback(this);
            pacsFragment.setArguments(fragmentArgs);
            fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag("2006");
            if (fragment != null) {
                fragmentTransaction.remove(fragment);
            }
            fragmentTransaction.add(R.id.fl_consultation_medical_content, pacsFragment, "2006");
            fragmentTransaction.addToBackStack(null);
        } else {
            fragmentTransaction.show(pacsFragment);
            if (pacsFragment != null) {
                pacsFragment.setCallback(this);
            }
        }
        commitTransaction();
        currentPage = 2006;
        updateTabHighlight();

    }

    /**
     * commitAllowingStateLoss lets a commit after onSaveInstanceState go through instead of
     * throwing, though that change can be lost on recreation. All dialogs are dismissed
     * afterwards, which closes the loading dialogs opened by the tab handlers. Failures are only
     * logged.
     */
    private void commitTransaction() {
        try {
            if (fragmentTransaction == null) {
                return;
            }
            fragmentTransaction.commitAllowingStateLoss();
            DialogUtil.dismissAll();
        } catch (Exception ex) {
            LogUtils.logExceptionMessage(ex);
        }
    }


    /**
     * 请求会诊短码
     */

    private void requestShortNum() {
        // The short number is requested for this consultation's ID. On success the popup opens
        // only if the result is a ShortNumBean; a failure shows a retry toast.
        ConsultationService.getInstance().saveShortNumber(consultation.getConsultationId(), new ResponseCallBack() {
            @Override
            public void failCallBack(String errMsg) {
                LogUtils.logMessage(errMsg);
                ToastUtils.show("获取短码失败，请稍后重试！");
            }

            @Override
            public void successCallBack(Object object) {

                if (object instanceof ShortNumBean) {
                    ShortNumBean shortNumBean = (ShortNumBean) object;
                    showShortNumPopup(shortNumBean.getId());
                }
            }
        });
    }

    /**
     * 获取业务类型
     */
    private int getBusinessType() {
        // Returns 1 when the focused patient's treatType is "1" or "4", or, failing that, when
        // patientState is "2"; otherwise 2, including when there is no hospital or no focused
        // patient. For example, treatType "3" with patientState "2" gives 1.
        int business = 2;
        PatientBean patientBean = hospitalBean != null ? hospitalBean.getFocusPatient() : null;
        if (patientBean != null) {
            String treatType = patientBean.getTreatType();
            if (!CommonUtil.isBlank(treatType) && (treatType.equals("1") || treatType.equals("4"))) {
                business = 1;
            } else {
                String patientstate = patientBean.getPatientState();
                if (!CommonUtil.isBlank(patientstate) && patientstate.equals("2")) {
                    business = 1;
                }
            }
        }
        return business;
    }

    /**
     * Does nothing while a popup is showing or when the number is blank. The popup fills the
     * screen, is anchored to the bottom of the main layout with 0.8 background alpha, and closes
     * when its root view is tapped.
     */
    private void showShortNumPopup(String shortNum) {

        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }

        if (CommonUtil.isBlank(shortNum)) {
            return;
        }


        View contentView = LayoutInflater.from(context).inflate(R.layout.short_num_popup_window, null);

        RelativeLayout shortNumRoot = (RelativeLayout) contentView.findViewById(R.id.rl_short_num_root);
        TextView titleText = (TextView) contentView.findViewById(R.id.tv_title);
        TextView shortNumText = (TextView) contentView.findViewById(R.id.tv_short_num);
        UiUtils.setText(shortNumText, shortNum);

        UiUtils.setText(shortNumText, shortNum);

        final PopupBuilder.Builder builder = new PopupBuilder.Builder(context);

        builder.setView(contentView);
        builder.setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        builder.setBackgroundAlpha(0.8f);
        builder.setAnimationStyle(R.style.AnimUp);

        popupWindow = builder.create();

        popupWindow.showAtLocation(medicalMainLayout, Gravity.BOTTOM, 0, 0);

        shortNumRoot.setOnClickListener(this::dismissPopup);
    }


    /**
     * 更新会诊按钮和短码按钮
     */
    private void updateFloatButtons() {

        // The short-number button is hidden in every case. In referral mode the opinion button
        // keeps its current visibility. It is hidden for the applicant, and for the first member
        // matching the current user it is shown only while that member has no opinion yet. If the
        // user is not a member, its visibility is unchanged.
        if (consultation == null) {
            floatButton.setVisibility(View.GONE);
            shortNumButton.setVisibility(View.GONE);
        } else {
            shortNumButton.setVisibility(View.GONE);
        }

        if (consultation.isReferralMode()) {
            return;
        }

        ArrayList<ConsultationMember> members = consultation.getMembers();

        //申请者不会诊
        if (UserSession.getUserId().equals(consultation.getApplicant())) {
            floatButton.setVisibility(View.GONE);
            return;
        }


        for (ConsultationMember member : members) {
            String userID = member.getUserId();
            String consultation_opinion = member.getConsultationOpinion();


            if (!UserSession.getUserId().equals(userID)) {
                continue;
            }

            if (CommonUtil.isBlank(consultation_opinion)) {
                floatButton.setVisibility(View.VISIBLE);
            } else {
                floatButton.setVisibility(View.GONE);
            }
            return;
        }

    }

    /**
     * First fetches the shared-screen server address for this app's version name. A background
     * task then connects and enters the room identified by the organization code, the user ID and
     * the consultation ID, which is passed twice. Codes 0, 2 and 3 count as success: the meeting
     * state is set, SameScreenService is bound (its connection callback registers the task
     * receiver) and the sync controls show "on". Any other code shows the "operation too fast"
     * toast.
     */
    private void startSameScreenService(final Consultation consultation) {
        ScreenVersionApi tApi = ScreenVersionApi.getInstance();

        String version = CommonUtil.getVersionName(CCPApplication.getInstance());

        tApi.getScreen(version, new ResponseCallBack() {

            @Override
            public void failCallBack(String errMsg) {
                LogUtils.logMessage(errMsg);
                ToastUtils.show("同屏服务启动失败，请稍后重试！！！");
            }

            @SuppressLint("StaticFieldLeak")
            @Override
            public void successCallBack(final Object object) {
                // A null result also fails the instanceof check below, so it ends in the same
                // failure toast after both log lines.
                if (object == null) {
                    LogUtils.logMessage("同屏服务信息为空 ---- object == null");
                }

                if (!(object instanceof ScreenServiceInfoBean)) {
                    LogUtils.logMessage("同屏服务信息为空 ---- !(object instanceof ScreenServiceInfoBean)");
                    ToastUtils.show("同屏服务启动失败");
                    return;
                }

                final ScreenServiceInfoBean bean = (ScreenServiceInfoBean) object;
                new WebServiceTask<Object>() {

                    @Override
                    protected void onPreExecute() {
                        DialogUtil.showWaitingDialog(ConsultationMedicalMainActivity.this);

                    }

                    @Override
                    protected String doInBackground(final Object... params) {
                        // A null parameter array yields "-1", the same code as a failed
                        // connection.
                        if (null == params) {
                            return "-1";
                        }
                        Consultation consultation = (Consultation) params[0];
                        LogUtils.logMessage("同屏会诊信息：" + consultation.toString());
                        SameScreenServer sameScreenServer = SameScreenServer.getInstance();


                        boolean isConnected = sameScreenServer.startConnectServer(bean.getIp(), CommonUtil.parseRoundedInt(bean.getPort()),
                                30, 1000);

                        LogUtils.logMessage(isConnected ? "提示：开启同屏成功！" : "提示：开启同屏失败");

                        if (isConnected) {
                            String orgCode = consultation.getOrgCode();
                            String strRoomKey = consultation.getConsultationId();
                            LogUtils.logMessage("机构代码：" + orgCode + "\t" + "strUserID：" + UserSession.getUserId() + "\t" + "strRoomID = strRoomKey" + " ：" + strRoomKey);
                            int isOk = sameScreenServer.EnterRemoteRoom(consultation.getOrgCode(), UserSession.getUserId(), consultation.getConsultationId(), consultation.getConsultationId());
                            LogUtils.logMessage("room:" + "isOk = " + isOk);
                            return "" + isOk;
                        } else {
                            return "-1";
                        }
                    }

                    @Override
                    protected void onPostExecute(String errorCode) {
                        DialogUtil.dismissAll();
                        // parseIntSafe turns the room result (or "-1") into the code tested below;
                        // a non-zero code other than 2 or 3, such as -1, is treated as failure.
                        int code = CommonUtil.parseIntSafe(errorCode);
                        if (code == 0 || 2 == code || 3 == code) {
                            SameScreenServer.getInstance().setMeetingState(true);

                            Intent intent = new Intent(ConsultationMedicalMainActivity.this, SameScreenService.class);

                            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

                            //设置回调
                            if (hospitalBean != null && "455861990-H".equals(hospitalBean.getOrgCode())) {
                                // The callback goes to the record fragment that matches the
                                // page-choice rules: the PDF page for the three special
                                // organizations, then the list page when cdsVersion is 2.0 or
                                // higher, then the classic page; if none exists yet only
                                // cdsVersion is logged.
                                if (emrPdfFragment != null) {
                                    emrPdfFragment.setCallback(ConsultationMedicalMainActivity.this);
                                }
                            } else if (hospitalBean != null && ("455942045W".equals(hospitalBean.getOrgCode())
                                    || "12410000415801934L".equals(hospitalBean.getOrgCode()))) {

                                if (emrPdfFragment != null) {
                                    emrPdfFragment.setCallback(ConsultationMedicalMainActivity.this);
                                }
                            } else if (emrListFragment != null && cdsVersion >= 2.0) {
                                emrListFragment.setCallback(ConsultationMedicalMainActivity.this);
                            } else if (emrFragment != null) {
                                emrFragment.setCallback(ConsultationMedicalMainActivity.this);
                            } else {
                                LogUtils.logMessage("cdsVersion：" + cdsVersion);
                            }

                            emrRightImage.setBackground(context.getResources().getDrawable(R.drawable.annet_display_on_switch_android));
                            emrRightText.setText(CommonUtil.getStringRes(R.string.screen_sync_state_open));
                            emrRightText.setTextColor(getResources().getColor(R.color.common_font_blue));
                            acquireWakeLock();
                        } else {
                            ToastUtils.show(CommonUtil.getStringRes(R.string.option_too_fast));
                            LogUtils.logMessage("错误码：" + code);
                        }
                    }

                }.executeProxy(consultation);
            }
        });
    }

    /**
     * 加载病历信息
     */
    @SuppressLint("StaticFieldLeak")
    private void loadPatientData() {
        // PdfDownloader and ConsultationInfo are initialised with the consultation before the task
        // starts. The background step requests all four data sets and repeats the whole set once
        // if none succeeded; for example, 0 on the first pass and 3 on the second returns "3".
        PdfDownloader.init(consultation, null);
        ConsultationInfo.init(consultation);

        new WebServiceTask<Object>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                DialogUtil.showProgressWithText(ConsultationMedicalMainActivity.this, CommonUtil.getStringRes(R.string.on_getting_patient_data));
            }

            @Override
            protected String doInBackground(Object... params) {
                if (null == params) {
                    return "";
                }
                Consultation consultation = (Consultation) params[0];
                int successNum = 0;
                int snoType = CommonUtil.parseIntSafe(consultation.getPatientSnoType());
                successNum = requestAllData(snoType);
                if (successNum == 0) {
                    successNum = requestAllData(snoType);
                }

                return String.valueOf(successNum);
            }

            @Override
            protected void onPostExecute(String result) {
                // A count of 0 shows a load-failure toast. The record tab is then highlighted,
                // currentPage is set to 2002 and, if not yet created, the record fragment for this
                // hospital's organization code or cdsVersion is added to the current transaction
                // before committing.
                int countSuccess = CommonUtil.parseIntSafe(result);
                if (countSuccess < 5) {
                    if (countSuccess == 0) {
                        ToastUtils.show(CommonUtil.getStringRes(R.string.data_load_fail));
                    } else {
                        LogUtils.logMessage("数据加载成功");
                    }
                    emrTabView.setBackgroundColor(getResources().getColor(ThemeResources.getHeaderColor()));
                    currentPage = 2002;
                    if (hospitalBean != null && "455942045W".equals(hospitalBean.getOrgCode())
                                || hospitalBean != null && "455861990-H".equals(hospitalBean.getOrgCode())) {

                        if (emrPdfFragment == null) {
                            emrPdfFragment = new HoloMedicalEmrListPdfFragment();
                            fragmentArgs.putInt("ConsultationMode", consultationMode);

                            // 传入跳转标志
                            Intent intent = getIntent();
                            if(intent != null) {
                                String comeFrom = intent.getStringExtra("comeFrom");
                                fragmentArgs.putString("comeFrom", comeFrom);
                            }

                            emrPdfFragment.setArguments(fragmentArgs);
                            fragmentTransaction.add(R.id.fl_consultation_medical_content, emrPdfFragment);
                            fragmentTransaction.addToBackStack(null);
                        }
                    } else if (cdsVersion >= 2.0) {

                        if (emrListFragment == null) {
                            emrListFragment = new HoloMedicalEmrListFragment();
                            emrListFragment.setArguments(fragmentArgs);
                            fragmentTransaction.add(R.id.fl_consultation_medical_content, emrListFragment);
                            fragmentTransaction.addToBackStack(null);
                        }
                    } else {
                        if (emrFragment == null) {
                            emrFragment = new HoloMedicalEmrFragment();
                            emrFragment.setArguments(fragmentArgs);
                            fragmentTransaction.add(R.id.fl_consultation_medical_content, emrFragment);
                            fragmentTransaction.addToBackStack(null);
                        }
                    }
                    try {
                        fragmentTransaction.show(emrFragment);
                        commitTransaction();
                    } catch (Exception e) {
                        LogUtils.logMessage("commitAllowingStateLoss Exception=" + e.getMessage());
                        e.printStackTrace();
                    }
                    DialogUtil.dismissAll();
                } else {

                    ToastUtils.show("enter sameScreen Room fail..." + countSuccess);

                }
            }

        }.executeProxy(consultation);

    }


    /**
     * Copies the organization's CDS address, port and version, plus the VPN details when VPN is
     * enabled, into the consultation and refreshes cdsVersion from it. Cached consultation data
     * and the load flags are cleared, so each tab fetches again. If a VPN is needed and its
     * settings differ from the current ones, a login starts and onVPNCallBack opens the record
     * page; otherwise the record page is chosen here.
     */
    private void applyHospital(final NewHospitalBean hospitalBean) {
        if (hospitalBean == null) {
            return;
        }
        this.hospitalBean = hospitalBean;
        // getOrganizationConfig must be non-null for any hospital passed in; only a null hospital
        // is checked above.
        consultation.setOrgIP(hospitalBean.getOrganizationConfig().getCdsIp());
        consultation.setOrgPort("" + hospitalBean.getOrganizationConfig().getCdsPort());
        consultation.setCdsVersion("" + hospitalBean.getOrganizationConfig().getCdsVersion());
        if (hospitalBean.getOrganizationConfig().getIsVpn()) {
            consultation.setIsVpn("1");
            consultation.setVpnIp(hospitalBean.getOrganizationConfig().getVpnIp());
            consultation.setVpnPassword(hospitalBean.getOrganizationConfig().getVpnPassword());
            consultation.setVpnPort(hospitalBean.getOrganizationConfig().getVpnPort());
            consultation.setVpnUser(hospitalBean.getOrganizationConfig().getVpnUsername());
        }
        // 填充CDS版本字段
        cdsVersion = consultation.getCdsVersion();

        ConsultationInfo.clear();
        DataRefreshState.reset();

        //是否进行VPN连接
        if (consultation.getIsVpn() && !CommonUtil.isSameConfig(consultation.getVpnIp(), consultation.getVpnPort(), consultation.getVpnUser(), consultation.getVpnPassword())) {
            LogUtils.logMessage("会诊数据页面切换不同VPN");
            SangforVPNConfig sangforVPNConfig = SangforVPNConfig.builder()
                    .ip(consultation.getVpnIp())
                    .port(consultation.getVpnPort())
                    .userName(consultation.getVpnUser())
                    .password(consultation.getVpnPassword())
                    .build();
            VpnManager.getInstance().login(ConsultationMedicalMainActivity.this, sangforVPNConfig);
        } else {
            if ("455861990-H".equals(hospitalBean.getOrgCode())) {
                switchPage(200202, true);
            } else if ("455942045W".equals(hospitalBean.getOrgCode()) || "12410000415801934L".equals(hospitalBean.getOrgCode())) {
                switchPage(200202, true);
            } else if (cdsVersion >= 2.0) {
                switchPage(200201, true);
            } else {
                switchPage(2002, true);
            }
        }

        LogUtils.logAll();
    }


    /**
     * Opinions are written only for consultations; in referral mode the request is just logged.
     */
    private void openWriteOpinion() {
        if (!consultation.isReferralMode()) {
            Intent intent = new Intent(this, WriteOpinionActivity.class);
            intent.putExtra("consultationId", consultation.getConsultationId());
            startActivity(intent);
        } else {
            LogUtils.logMessage("writeOpinion ---- 会诊才保存会诊意见 ---- " + consultation.toString());
        }

    }

    /**
     * Consultations with patientSnoType "10" get a custom record page: the tab header is hidden
     * and CustomRecordDetailFragment is added in its own transaction with the launching intent's
     * extras plus the consultation. Because switchPage is bypassed, currentPage and
     * hideAllFragments do not track this fragment.
     */
    private void initCustomRecordView() {
        if (consultation == null) {
            LogUtils.logMessage("initCustomRecordView ---- consultation == null");
            return;
        }
        if ("10".equals(consultation.getPatientSnoType())) {
            mainHeadLayout.setVisibility(View.GONE);
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            CustomRecordDetailFragment customRecordDetailFragment = new CustomRecordDetailFragment();
            Intent intent = getIntent();
            if (intent == null) {
                return;
            }
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                bundle.putSerializable("consultation", consultation);
            }

            transaction.add(R.id.fl_consultation_medical_content, customRecordDetailFragment);
            customRecordDetailFragment.setArguments(bundle);
            transaction.commit();
        }
    }

    /**
     * Must run before initViews, which reads every field set here. When a consultation is present
     * the mode becomes 1, the application's foreground flag is set and cdsVersion comes from the
     * consultation; otherwise cdsVersion comes from the focused hospital, if any, and the flag is
     * cleared.
     */
    private void readIntentExtras() {

        Intent intent = getIntent();

        medicalType = intent.getIntExtra("medicalType", 1005);

        hospitalBean = (NewHospitalBean) intent.getSerializableExtra("hospital");

        consultationMode = intent.getIntExtra("consultationMode", 0);

        academic = intent.getBooleanExtra("isAcademic", false);

        consultation = (Consultation) intent.getSerializableExtra("consultation");

        orgName = intent.getStringExtra("orgName");

        if (consultation != null) {
            consultationMode = 1;
            CCPApplication.getInstance().setForegroundFlag(Boolean.TRUE);
            cdsVersion = consultation.getCdsVersion();
        } else {

            NewHospitalBean newHospitalBean = HospitalCache.getFocusHospital();
            if (newHospitalBean != null) {
                cdsVersion = newHospitalBean.getOrganizationConfig().getCdsVersion();
            }
            CCPApplication.getInstance().setForegroundFlag(Boolean.FALSE);
        }
    }

    /**
     * Also registers this activity with EventBus; onDestroy unregisters it, so this must run
     * exactly once per creation.
     */
    private void bindClickListeners() {
        backImage.setOnClickListener(this);
        emrLayout.setOnClickListener(this);
        imageLayout.setOnClickListener(this);
        medicineLayout.setOnClickListener(this);
        flaskLayout.setOnClickListener(this);
        otherLayout.setOnClickListener(this);

        exitAvView.setOnClickListener(this);
        resumeAvView.setOnClickListener(this);
        registerEventBus();
    }

    /**
     * Finds every view, then chooses between the panorama layout (medicalType 1005 with a
     * consultation not of type "10") and the single-page layout with the base header. The head*
     * views used below are inherited and are used only after initBaseHead runs.
     */
    private void initViews() {
        backImage = (ImageView) findViewById(R.id.iv_back);
        emrLayout = (LinearLayout) findViewById(R.id.ll_con_emr);
        imageLayout = (LinearLayout) findViewById(R.id.ll_con_image);
        medicineLayout = (LinearLayout) findViewById(R.id.ll_con_medicine);
        flaskLayout = (LinearLayout) findViewById(R.id.ll_con_flask);
        otherLayout = (LinearLayout) findViewById(R.id.ll_con_other);

        exitAvView = findViewById(R.id.exit_av);
        resumeAvView = findViewById(R.id.resume_av);
        emrRightImage = (ImageView) findViewById(R.id.iv_emr_right);
        emrRightText = (TextView) findViewById(R.id.tv_emr_right);
        floatButton = (FloatButton) findViewById(R.id.fb_float_bt);
        shortNumButton = (FloatButton) findViewById(R.id.fb_float_short_num);
        floatButton.setOnClickListener(this);
        shortNumButton.setOnClickListener(this);
        emrTabView = findViewById(R.id.v_con_emr);
        imageTabView = findViewById(R.id.v_con_image);
        medicineTabView = findViewById(R.id.v_con_medicine);
        flaskTabView = findViewById(R.id.v_con_flask);
        otherTabView = findViewById(R.id.v_con_other);

        initBaseHead();

        mainHeadLayout = (LinearLayout) findViewById(R.id.ll_consultation_medical_main_head);
        baseHeadLayout = (LinearLayout) findViewById(R.id.ll_consultation_medical_base_head);
        medicalMainLayout = (LinearLayout) findViewById(R.id.ll_medical_main);
        screenCaptureButton = (FloatButton) findViewById(R.id.fb_float_screen_capture_bt);
        screenCaptureButton.setOnClickListener(this);

        /*进入全景界面*/
        if (1005 == medicalType && consultation != null && !"10".equals(consultation.getPatientSnoType()) ) {

            // Panorama path: without a hospital the organization info is fetched by code and
            // applied in the callback; otherwise it is applied at once. The patient line shows
            // name, bed and age, and a battery receiver is registered, which onDestroy removes.
            if (hospitalBean == null) {
                HospitalEngineImpl.getInstance().getOrgInfo(consultation.getOrgCode(), new ResponseCallBack() {
                    @Override
                    public void failCallBack(String errStr) {
                        LogUtils.logMessage("getOrgInfo ---- " + errStr);
                    }

                    @Override
                    public void successCallBack(Object object) {
                        applyHospital((NewHospitalBean) object);

                    }
                });
            } else {
                applyHospital(hospitalBean);
            }

            findViewById(R.id.ll_top_bar).setVisibility(View.VISIBLE);
            TextView topBarText = (TextView) findViewById(R.id.tv_patient_info);
            batteryView = (BatteryView) findViewById(R.id.battery_view);
            powerNumText = (TextView) findViewById(R.id.tv_power_num);
            topBarText.setText(consultation.getPatientName() + " " + CommonUtil.appendBedSuffix(consultation.getPatientBedNo()) + " " + consultation.getPatientAge());

            //注册广播用于监听电量变化
            batteryReceiver = new BatteryReceiver();
            IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            registerReceiver(batteryReceiver, batteryFilter);

            exitAvView.setVisibility(View.GONE);

            // Consultations of type 1 never show the resume-sync button; otherwise it is hidden
            // only for academic consultations.
            if (consultation.getCONSULTATION_TYPE() == 1) {
                resumeAvView.setVisibility(View.GONE);
            } else {
                resumeAvView.setVisibility(academic ? View.GONE : View.VISIBLE);
            }


            updateFloatButtons();
            findViewById(R.id.iv_back).setVisibility(View.VISIBLE);

        } else {
            // Single-page path: the base header replaces the tab header. The patient line comes
            // from a type-"10" consultation, else from the focused hospital's patient, and finally
            // from HospitalCache when there is no focused hospital.
            mainHeadLayout.setVisibility(View.GONE);
            baseHeadLayout.setVisibility(View.VISIBLE);
            baseHeadLayout.setBackgroundResource(R.color.common_bg_gray);
            headBackImage.setImageResource(R.drawable.annet_nav_back_black);
            headRightImage.setImageResource(R.drawable.annet_nav_typesize);
            headRightImage.setVisibility(View.INVISIBLE);
            headExtraView.setVisibility(View.GONE);

            headInfoView.setVisibility(View.VISIBLE);

            headBackImage.setOnClickListener(this);
            headRightImage.setOnClickListener(this);

            //设置病患信息

            if (consultation != null && "10".equals(consultation.getPatientSnoType())) {
                UiUtils.setText(headNameText, consultation.getPatientName());
                UiUtils.setBedText(headBedText, consultation.getPatientBedNo());
                UiUtils.setText(headAgeText, consultation.getPatientAge());
            } else {
                NewHospitalBean newHospitalBean = HospitalCache.getFocusHospital();
                if (newHospitalBean != null) {
                    PatientBean patientBean = newHospitalBean.getFocusPatient();
                    if (patientBean != null) {
                        UiUtils.setText(headNameText, patientBean.getPatientName());
                        UiUtils.setBedText(headBedText, patientBean.getBedNo());
                        UiUtils.setText(headAgeText, patientBean.getAge());
                    }
                } else {
                    UiUtils.setText(headNameText, HospitalCache.getPatientName());
                    UiUtils.setBedText(headBedText, HospitalCache.getBedNo());
                    UiUtils.setText(headAgeText, HospitalCache.getAge());
                }
            }

            //进入病历界面
            if (1001 == medicalType) {

                // Record page priority: a PDF page for the three listed organization codes, then
                // the list page for cdsVersion 2.0 or higher, then the classic page. The font-size
                // button is shown only for the classic page.
                if (hospitalBean != null && "455861990-H".equals(hospitalBean.getOrgCode())) {

                    switchPage(200202, true);
                    headRightImage.setVisibility(View.INVISIBLE);
                } else if (hospitalBean != null && ("455942045W".equals(hospitalBean.getOrgCode()) || "12410000415801934L".equals(hospitalBean.getOrgCode()))) {
                    //直接进入病历详情

                    switchPage(200202, true);
                    headRightImage.setVisibility(View.INVISIBLE);
                } else if (cdsVersion >= 2.0) {
                    switchPage(200201, true);
                    headRightImage.setVisibility(View.INVISIBLE);
                } else {
                    switchPage(2002, true);
                    headRightImage.setVisibility(View.VISIBLE);
                }

                UiUtils.setText(headTitleText, CommonUtil.getStringRes(R.string.medical_emr));

            } else if (1002 == medicalType) {

                // The imaging page hides the base header entirely.
                switchPage(2006, true);

                UiUtils.setText(headTitleText, CommonUtil.getStringRes(R.string.medical_pacs));
                baseHeadLayout.setVisibility(View.GONE);

            } else if (1004 == medicalType) {
                // Orders set up the add button through configureAdviceButton, depending on the
                // organization config.
                switchPage(2004, true);
                UiUtils.setText(headTitleText, CommonUtil.getStringRes(R.string.medical_advice));

                configureAdviceButton();

            } else if (1003 == medicalType) {

                // Organization "455861990-H" gets the lab PDF page; others get the lab list with
                // the by-time/by-item text toggle in the header.
                if (hospitalBean != null && "455861990-H".equals(hospitalBean.getOrgCode())) {

                    switchPage(200702, true);
                    headRightImage.setVisibility(View.INVISIBLE);
                    UiUtils.setText(headTitleText, CommonUtil.getStringRes(R.string.medical_examine));
                } else {
                    //处理检验界面
                    UiUtils.setText(headRightText, CommonUtil.getStringRes(R.string.tv_examine_on_time));
                    switchPage(2005, true);
                    UiUtils.setText(headTitleText, CommonUtil.getStringRes(R.string.medical_examine));
                    UiUtils.setTextColorRes(headRightText, ThemeResources.getHomeColor());
                    headRightText.setVisibility(View.VISIBLE);
                    headRightImage.setVisibility(View.GONE);
                    headRightText.setOnClickListener(this);
                }
            }

        }


    }

    /**
     * Returns true before any page switch (no fragment manager yet), otherwise true only when the
     * fragment found for the content container is a lab-detail page; the receiver uses this to
     * ignore remote tasks.
     */
    private boolean isShowingLisDetail() {

            if (fragmentManager == null) {
                return true;
            }

            Fragment fragment = fragmentManager.findFragmentById(R.id.fl_consultation_medical_content);
            return fragment instanceof LisExamineDetailFragment;
    }

    /**
     * Runs on a worker thread. The orders page is posted even when the request fails, and the
     * success flag is stored afterwards.
     */
    private void requestAdviceData() {
        ActionLogger.logAction(27);
        CDSRequestResult result = CdsRequestManager.getInstance().requestOrders(2, "", 1);
        messageHandler.sendEmptyMessage(2004);
        DataRefreshState.setOrderLoaded(result.isRequestSuccess());
    }


    /**
     * 刷新同屏状态
     */
    private void refreshSyncState() {
        if (Boolean.valueOf(SameScreenServer.getInstance().getIsSameScreenServerIng())) {
            emrRightText.setText(CommonUtil.getStringRes(R.string.screen_sync_state_open));
            emrRightText.setTextColor(getResources().getColor(ThemeResources.getHomeColor()));
            acquireWakeLock();
        } else {
            emrRightText.setText(CommonUtil.getStringRes(R.string.screen_sync_state_close));
            emrRightText.setTextColor(getResources().getColor(R.color.common_font_gray));
            releaseWakeLock();
        }
    }

    /**
     * Lab data uses the list request when cdsVersion is at least 2.1, otherwise the older request;
     * the lab page is posted whether or not it succeeded.
     */
    private void requestExamineData() {
        CdsRequestManager requestManager = CdsRequestManager.getInstance();
        CDSRequestResult result = this.cdsVersion >= 2.1 ? requestManager.requestLisList(1) : requestManager.requestLis(2, "", 1);
        messageHandler.sendEmptyMessage(2005);
        DataRefreshState.setLisLoaded(result.isRequestSuccess());
    }

    /**
     * Like requestAdviceData, but for imaging, posting page 2006.
     */
    private void requestPacsData() {
        ActionLogger.logAction(26);
        CDSRequestResult result = CdsRequestManager.getInstance().requestPacs(2, "", 1);
        messageHandler.sendEmptyMessage(2006);
        DataRefreshState.setPacsLoaded(result.isRequestSuccess());
    }

    /**
     * Exactly one tab gets the header colour: record for 2002, imaging for 2006, orders for 2004,
     * lab for 2005, other for 0. At the initial -1, none is highlighted.
     */
    private void updateTabHighlight() {
        int selectedColor = getResources().getColor(ThemeResources.getHeaderColor());
        int normalColor = CCPApplication.getInstance().getResources().getColor(R.color.common_base_head);
        emrTabView.setBackgroundColor(2002 == currentPage ? selectedColor : normalColor);
        imageTabView.setBackgroundColor(2006 == currentPage ? selectedColor : normalColor);
        medicineTabView.setBackgroundColor(2004 == currentPage ? selectedColor : normalColor);
        flaskTabView.setBackgroundColor(2005 == currentPage ? selectedColor : normalColor);
        otherTabView.setBackgroundColor(currentPage != 0 ? normalColor : selectedColor);
    }

    /**
     * Only landscape turns full-screen mode on; it is turned off in onConfigurationChanged after
     * portrait is requested.
     */
    public void setOrientation(int orientation) {

        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {

            fullScreenMode = true;
        }

        this.orientation = orientation;

        setRequestedOrientation(orientation);
    }

    /**
     * Records the capture's URL and loads that URL, not the bitmap, into the capture button.
     */
    public void showScreenImage(Bitmap bitmap, String screenImageUrl) {
        this.screenImageUrl = screenImageUrl;
        screenCaptureButton.setVisibility(View.VISIBLE);

        UiUtils.loadImage(screenImageUrl, screenCaptureButton);
    }

    /**
     * Passes a one-item "imgUrl" list with the latest capture to ChatBigImgActivity.
     */
    public void openBigImage() {
        ArrayList<String> imgUrlList = new ArrayList<String>();
        imgUrlList.add(screenImageUrl);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("imgUrl", imgUrlList);
        Intent intent = new Intent();
        intent.setClass(this, ChatBigImgActivity.class);
        intent.putExtras(bundle);

        startActivity(intent);
    }

    public void addFontSizeListener(FontSizeListener fontSizeListener) {
        fontSizeListeners.add(fontSizeListener);
    }

    /**
     * Sends a page task to the service with the flag set to TRUE; without a bound service the task
     * is dropped.
     */
    @Override
    public void onScreenTask(ScreenTask task) {
        if (screenBinder != null) {
            screenBinder.postTask(task,Boolean.TRUE);
        }
    }

    /**
     * Calls every registered listener in registration order with the size in sp.
     */
    public void notifyFontSize(int fontSize) {
        for (FontSizeListener fontSizeListener : fontSizeListeners) {
            fontSizeListener.onFontSizeChanged(fontSize);
        }
    }

    /**
     * Ends the meeting and the live session before finishing.
     */
    private void onQuitConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        SameScreenServer.getInstance().setMeetingState(false);
        CCPApplication.getInstance().closeIlvLive();
        finish();
    }

    private void dismissPopup(View view) {
        popupWindow.dismiss();
    }

    public Consultation getConsultation() {
        return consultation;
    }

    /**
     * 用于获取全部数据
     */
    protected int requestAllData(int snoType) {
        // Called from loadPatientData's background step, so the four requests block that worker
        // thread one after another. The record and lab requests use their list forms from
        // cdsVersion 2.0 and 2.1. Each success adds one, so the result runs from 0 to 4; with only
        // records and imaging succeeding it returns 2. Failures are logged by name.
        CdsRequestManager manager = CdsRequestManager.getInstance();

        boolean isEmrRequestSuccess = (this.cdsVersion >= 2.0 ? manager.requestEmrList("", 1) : manager.requestEmr(snoType, "", 1)).isRequestSuccess();
        boolean isLisRequestSuccess = (this.cdsVersion >= 2.1 ? manager.requestLisList(1) : manager.requestLis(snoType, "", 1)).isRequestSuccess();
        boolean isOrderRequestSuccess = manager.requestOrders(snoType, "", 1).isRequestSuccess();
        boolean isPacsRequestSuccess = manager.requestPacs(snoType, "", 1).isRequestSuccess();

        int countSuccess=0;
        if (isEmrRequestSuccess) {
            countSuccess++;
        } else {
            LogUtils.logMessage("获取电子病历数据失败！！！");
        }


        if (isLisRequestSuccess) {
            countSuccess++;
        } else {
            LogUtils.logMessage("获取检验数据失败！！！");
        }

        if (isOrderRequestSuccess) {
            countSuccess++;
        } else {
            LogUtils.logMessage("获取医嘱数据失败！！！");
        }
        if (isPacsRequestSuccess) {
            countSuccess++;
        } else {
            LogUtils.logMessage("获取PACS数据失败！！！");
        }
        return countSuccess;
    }

    /**
     * Slides the tab header out over 800 ms and sets it GONE when the animation ends, so it stays
     * hidden.
     */
    public void hideHeadWithAnimation() {

        Animation animation = AnimationUtils.makeOutAnimation(this, false);

        animation.setDuration(800);

        mainHeadLayout.startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mainHeadLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Chooses the PDF procedure name from the entry type and page: lab for medicalType 1003 or a
     * panorama on 200702 or 2005, orders for 1004 or a panorama on 2004, records otherwise. For
     * example, medicalType 1005 on page 2006 falls through to the record procedure.
     */
    public String getPdfProcName() {
        if (1003 == medicalType
                || (1005 == medicalType && 200702 == currentPage)
                || (1005 == medicalType && 2005 == currentPage)) {

            return "PROC_GET_PDF_LABDETAIL";
        } else if (1004 == medicalType
                || (1005 == medicalType && 2004 == currentPage)) {
            return "PROC_GET_PDF_ZYORDERS";
        } else {
            return "PROC_GET_PDF_EMR";
        }
    }

    /**
     * Hides each tracked fragment that has been created; fragments never created are skipped. The
     * custom record fragment is not included.
     */
    public void hideAllFragments(FragmentTransaction transaction) {
        if (emrFragment != null) {
            transaction.hide(emrFragment);
        }
        if (emrListFragment != null) {
            transaction.hide(emrListFragment);
        }
        if (pacsFragment != null) {
            transaction.hide(pacsFragment);
        }
        if (doctorAdviceFragment != null) {
            transaction.hide(doctorAdviceFragment);
        }
        if (lisExamineFragment != null) {
            transaction.hide(lisExamineFragment);
        }
        if (orderPdfFragment != null) {
            transaction.hide(orderPdfFragment);
        }
        if (prescriptionFragment != null) {
            transaction.hide(prescriptionFragment);
        }
        if (emrPdfFragment != null) {
            transaction.hide(emrPdfFragment);
        }
        if (otherFragment != null) {
            transaction.hide(otherFragment);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are also forwarded to the VPN manager with the request and result codes.
        VpnManager.getInstance().onActivityResult(requestCode, resultCode);
    }

    /**
     * Tab clicks go through handlers that may load data first; header and floating buttons map to
     * their own actions.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finishWithChat();
                break;
            case R.id.exit_av:
                handleExit();
                break;
            case R.id.iv_basehead_back:
                finishMeeting();
                break;
            case R.id.resume_av:
                onResumeClick();
                break;
            case R.id.ll_con_emr:
                onEmrTabClick();
                break;
            case R.id.ll_con_image:
                handleImageTabClick();
                break;
            case R.id.ll_con_medicine:
                onMedicineTabClick();
                break;
            case R.id.ll_con_flask:
                onFlaskTabClick();
                break;
            case R.id.ll_con_other:
                onOtherTabClick();
                break;
            case R.id.fb_float_bt:
                openWriteOpinion();
                break;
            case R.id.fb_float_short_num:
                requestShortNum();
                break;
            case R.id.fb_float_screen_capture_bt:
                openBigImage();
                break;
            case R.id.tv_basehead_right_text:
                toggleExamineOnTime();
                break;
            case R.id.iv_basehead_right:
                onHeadRightClick();
                break;
            default:
                break;
        }
    }

    /**
     * The right header image opens the font dialog for records and the advice screen for orders;
     * other types do nothing here.
     */
    private void onHeadRightClick() {
        if (1001 == medicalType) {
            showFontSizeDialog();
        } else if (1004 == medicalType) {
            openConfirmAdvice();
        }
    }

    /**
     * Once bound, a click only toggles sync; otherwise it starts the service, which binds when the
     * room entry succeeds.
     */
    private void onResumeClick() {
        if (screenBinder != null) {
            toggleScreenSync();
        } else {
            startSameScreenService(consultation);
        }
    }

    /**
     * Orders are fetched on a worker thread first when their refresh state is blank; otherwise the
     * page is shown directly.
     */
    private void onMedicineTabClick() {
        if (CommonUtil.isBlank(DataRefreshState.getOrderState())) {
            DialogUtil.showLoadingDialog(ConsultationMedicalMainActivity.this, CommonUtil.getStringRes(R.string.commandtools_waiting), Boolean.TRUE);
            //请求医嘱数据
            new Thread(ConsultationMedicalMainActivity.this::requestAdviceData).start();
        } else {
            switchPage(2004, false);
        }
    }

    /**
     * Uses the same record-page priority as initViews, with resetState false so the service
     * receives the patient task.
     */
    private void onEmrTabClick() {
        ActionLogger.logAction(25);
        if (hospitalBean != null && "455861990-H".equals(hospitalBean.getOrgCode())) {
            switchPage(200202, false);
        } else if (hospitalBean != null && ("455942045W".equals(hospitalBean.getOrgCode()) || "12410000415801934L".equals(hospitalBean.getOrgCode()))) {
            switchPage(200202, false);
        } else if (cdsVersion >= 2.0) {
            switchPage(200201, false);
        } else {
            switchPage(2002, false);
        }
    }

    /**
     * Organization "455861990-H" goes straight to the lab PDF page without a fetch. Otherwise a
     * fetch happens only when both the lab state and the lab-item state are blank.
     */
    private void onFlaskTabClick() {


        ActionLogger.logAction(28);

        if (hospitalBean != null && "455861990-H".equals(hospitalBean.getOrgCode())) {

            switchPage(200702, false);
            return;
        }

        if (CommonUtil.isBlank(DataRefreshState.getLisState()) && CommonUtil.isBlank(DataRefreshState.getLisItemState())) {
            DialogUtil.showLoadingDialog(ConsultationMedicalMainActivity.this, CommonUtil.getStringRes(R.string.commandtools_waiting), Boolean.TRUE);
            new Thread(ConsultationMedicalMainActivity.this::requestExamineData).start();
        } else {
            switchPage(2005, false);
        }
    }

    private void onOtherTabClick() {
        switchPage(0, false);
    }

    /**
     * 跟踪屏幕方向
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Outside full-screen mode the activity is held in portrait. In full-screen mode, a
        // portrait request leaves full screen and clears the flag, and anything else sets it; the
        // panorama header follows the orientation. Every change ends with switchPage(2006, true),
        // which shows imaging unless it is already current.
        super.onConfigurationChanged(newConfig);
        LogUtils.logMessage("onConfigurationChanged");
        if (!fullScreenMode) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                fullScreenMode = false;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            if (1005 == medicalType) {
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    mainHeadLayout.setVisibility(View.VISIBLE);
                } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    mainHeadLayout.setVisibility(View.GONE);
                }
            }
        }

        switchPage(2006, true);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the extras are read before the full-screen flag and layout, the broadcast
        // manager exists before any service binding, and saved orientation state is restored
        // before initViews.
        super.onCreate(savedInstanceState);

        readIntentExtras();
        if (consultation != null) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_consultation_medical_main);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        if (savedInstanceState != null) {
            fullScreenMode = savedInstanceState.getBoolean("isFullScreeMode");
            orientation = savedInstanceState.getInt("mOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        initViews();

        bindClickListeners();

        initCustomRecordView();
        if (consultation != null) {
            // Consultations with patientSnoType "1" show prescriptions, so the orders tab label is
            // changed to match.
            if ("1".equals(consultation.getPatientSnoType())) {
                View view = medicineLayout.findViewById(R.id.tv_medicine);
                if (view != null && view instanceof TextView) {
                    ((TextView) view).setText("处方");
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Teardown mirrors setup: the service is unbound and the receiver removed only if a binder
        // was obtained, the battery receiver only if registered, and any wake lock is released.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        CCPApplication.getInstance().setForegroundFlag(Boolean.FALSE);
        if (screenBinder != null) {
            unbindService(serviceConnection);
            localBroadcastManager.unregisterReceiver(screenTaskReceiver);
            SameScreenServer.getInstance().setMeetingState(false);
            SameScreenServer.getInstance().setResponseState(false);
        }
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
        }
        releaseWakeLock();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are not handled on key down beyond closing dialogs; onKeyUp decides what
        // back does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DialogUtil.dismissAll();
            LogUtils.logMessage("按下了back键   onKeyDown()");

            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Always clears the meeting and response states and finishes. For a consultation in a shared
     * screen, other than state 3 and not academic, it first opens ChatActivity for the session
     * with sessionType 2, passing the consultation read again from the launching intent after
     * setting its inSameScreen to 2.
     */
    private void finishWithChat() {
        SameScreenServer.getInstance().setMeetingState(false);
        SameScreenServer.getInstance().setResponseState(false);

        // A record opened from a chat's card (inSameScreen 3) lies over that chat, so it only finishes.
        if (consultationMode == 1 && consultation.getInSameScreen() > 0 && consultation.getInSameScreen() != 3) {
            if (consultation != null && !academic) {

                Intent chatIntent = new Intent();
                chatIntent.setClass(ConsultationMedicalMainActivity.this, ChatActivity.class);
                Consultation consultation = (Consultation) getIntent().getSerializableExtra("consultation");
                chatIntent.putExtra("consultation", consultation);
                chatIntent.putExtra("sessionType", 2);
                chatIntent.putExtra("sessionId", consultation.getSessionId());
                consultation.setInSameScreen(2);

                startActivity(chatIntent);

            }
        }

        finish();
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // In full screen, back only returns to portrait. If both a "2008" page and the lab page
        // exist, back pops the top entry and returns to the lab list; otherwise it finishes. True
        // is returned for every key, so other key-up events never reach the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.fullScreenMode) {
                setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return false;
            } else {
                fragmentManager = getSupportFragmentManager();
                Fragment webViewFragment = fragmentManager.findFragmentByTag("2008");
                Fragment examineFragment = fragmentManager.findFragmentByTag("2005");

                if (webViewFragment != null && examineFragment != null) {
                    fragmentManager.popBackStack();
                    mainHeadLayout.setVisibility(View.VISIBLE);
                    switchPage(2005, true);
                    UiUtils.setText(headTitleText, CommonUtil.getStringRes(R.string.medical_examine));
                } else {

                    if (consultation != null && "10".equals(consultation.getPatientSnoType())) {

                        finish();
                    } else {
                        finish();
                    }
                }
            }
        }
        return true;
    }

    /**
     * Clears both shared-screen states and finishes without going back to the chat.
     */
    private void finishMeeting() {
        SameScreenServer.getInstance().setMeetingState(false);

        SameScreenServer.getInstance().setResponseState(false);
        finish();
    }

    /* 订阅消息，来自电池变化广播*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BatteryEvent event) {

        // An Integer payload is a battery percentage: 57 shows "57%" and sets the battery view,
        // which exists only in panorama mode.
        if (event == null) {
            LogUtils.logMessage("event == null");
            return;
        }

        Object o = event.getMsgEvent();

        if (o instanceof Integer) {
            int power = (int) o;
            UiUtils.setText(powerNumText, power + "%");
            if (batteryView != null) {
                batteryView.setPower(power);
            }
        }
    }

    /**
     * Paired with the unregister call in onDestroy.
     */
    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {

        // For a consultation already in a shared screen, the panorama controls are rebuilt from
        // the consultation held from creation, the sync label is refreshed, and a simulated resume
        // click toggles sync or starts the service.
        if (consultationMode == 1 && consultation.getInSameScreen() > 0) {
            exitAvView.setVisibility(View.GONE);
            resumeAvView.setVisibility(academic ? View.GONE : View.VISIBLE);
            updateFloatButtons();
            headBackImage.setVisibility(View.GONE);
            //刷新屏幕按钮
            refreshSyncState();
            resumeAvView.performClick();

        }
        super.onNewIntent(intent);
    }

    /**
     * Releases and forgets the lock, so a later acquireWakeLock creates a new one.
     */
    private void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keys must match those read in onCreate.
        outState.putBoolean("isFullScreeMode", fullScreenMode);
        outState.putInt("mOrientation", orientation);
        super.onSaveInstanceState(outState);
    }

    /**
     * VPN回调接收
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVPNCallBack(VpnLoginResultHolder holder) {

        // A Boolean payload is the login result. On success dialogs are closed and the record page
        // is opened by the usual organization and version rules; a failure or an unexpected
        // payload is only logged.
        Object o = holder.getValue();

        if (o instanceof Boolean) {
            boolean isOk = (boolean) o;

            LogUtils.logMessage("VPN连接：" + (isOk ? "成功！" : "失败！"));

            if (isOk) {

                DialogUtil.dismissAll();

                if (hospitalBean != null && "455861990-H".equals(hospitalBean.getOrgCode())) {
                    switchPage(200202, true);
                } else if (hospitalBean != null && ("455942045W".equals(hospitalBean.getOrgCode()) || "12410000415801934L".equals(hospitalBean.getOrgCode()))) {
                    switchPage(200202, true);
                } else if (cdsVersion >= 2.0) {
                    switchPage(200201, true);
                } else {
                    switchPage(2002, true);
                }

            }
        } else {
            LogUtils.logMessage("VPN 回调参数类型错误！");
        }
    }

    /*订阅消息：截屏推送*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ScreenCaptureHolder event) {
        // Captures are ignored in patient mode (0). A non-blank path becomes the capture URL, and
        // the button is shown stretched to fit.
        if (event == null) {
            LogUtils.logMessage("event == null");
            return;
        }

        if (consultationMode == 0) {
            LogUtils.logMessage("当前关注病人，不显示截屏消息！！！");
            return;
        }

        Object o = event.getValue();

        if (o instanceof String) {
            String imgPath = (String) o;
            if (!CommonUtil.isBlank(imgPath)) {
                this.screenImageUrl = imgPath;
                screenCaptureButton.setVisibility(View.VISIBLE);
                screenCaptureButton.setScaleType(ImageView.ScaleType.FIT_XY);
                UiUtils.loadImage(imgPath, screenCaptureButton);
            }
        }
    }

    /**
     * Receives text sizes in sp: 14, 16, 18 or 20.
     */
    public interface FontSizeListener {

        void onFontSizeChanged(int fontSize);
    }

    /**
     * Receives shared-screen tasks above level 2 from screenTaskReceiver.
     */
    public interface ScreenTaskListener {
        void onScreenTask(ScreenTask task);
    }
}
