/*
 * Collects static helpers for an Android consultation client. They classify chat session ids, turn
 * server, frequency, title and record-type codes into Chinese display text, and parse and format
 * dates and numbers, mostly with fallback values instead of exceptions. Many bean lists are sorted
 * here, mostly newest first by comparing time strings. Several pairs of methods share
 * SharedPreferences files through the application instance: ICD10 history and consultation drafts
 * are keyed by the current UserSession user id, and the smart note and smart input login info is
 * written by one method and read back by another under the same keys. Pinyin conversion drives the
 * grouping and sorting of names, and the methods at the end delegate to the ones above under other
 * names.
 */
package com.elviro.annetconsultation.util2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.widget.EditText;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.smartinputconfirm.SmartInputConfirmActivity;
import com.elviro.annetconsultation.activity.smartnote.SmartNoteTempActivity;
import com.elviro.annetconsultation.bean.AcademicBean;
import com.elviro.annetconsultation.bean.AdviceAllBean;
import com.elviro.annetconsultation.bean.CriticalValueBean;
import com.elviro.annetconsultation.bean.CustomNoticeMsgBean;
import com.elviro.annetconsultation.bean.EMRGroup;
import com.elviro.annetconsultation.bean.EmrDailyVisitBean;
import com.elviro.annetconsultation.bean.EmrListBean;
import com.elviro.annetconsultation.bean.EmrOtherBean;
import com.elviro.annetconsultation.bean.Group;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.LisDataBean;
import com.elviro.annetconsultation.bean.LisTimeBean;
import com.elviro.annetconsultation.bean.LongConnBean;
import com.elviro.annetconsultation.bean.MedicalInsuranceBean;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.bean.MessageItem;
import com.elviro.annetconsultation.bean.PACSDetailedBean;
import com.elviro.annetconsultation.bean.PCAuthorizeBean;
import com.elviro.annetconsultation.bean.PacsSummaryBean;
import com.elviro.annetconsultation.bean.PushBaseBean;
import com.elviro.annetconsultation.bean.RecentItem;
import com.elviro.annetconsultation.bean.RemoteRoundBean;
import com.elviro.annetconsultation.bean.SmartInputInfoBean;
import com.elviro.annetconsultation.bean.SystemMessage;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.bean.image.Node;
import com.elviro.annetconsultation.request.PdfDownloader;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util.SharedPrefs;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.hospital.szykyy.R;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;

import com.github.promeg.pinyinhelper.Pinyin;

import org.apache.commons.lang3.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.Collator;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Has no fields or instance state; every member is static and needs no setup, apart from the
 * application instance used by the preference, resource and asset helpers.
 */
public class CommonUtil {

    /**
     * Classifies a session id by substring markers: 1 to 4 for the group kinds noted below, 0 for
     * anything else and -1 for blank. The checks run in order, so an id carrying two markers takes
     * the first match, and a plain id such as 'doctor01' falls through to 0.
     */
    public static int getSessionType(String sessionId) {
        if (isBlank(sessionId)) {
            LogUtils.logMessage("会话Id为空");
            return -1;
        }

        if (sessionId.contains("@TGS#") ||
                sessionId.startsWith("$cooperation$")) {
            // 1、协作组群
            return 1;
        } else if (sessionId.contains("$consultation$")) {
            // 2、会诊组群
            return 2;
        } else if (sessionId.contains("TransConsultation")) {
            // 3、转会诊组群
            return 3;
        } else if (sessionId.contains("$RecordDiscussion$")) {
            // 4、病历讨论
            return 4;
        } else if (sessionId.startsWith("ZX") || sessionId.startsWith("MZ")) {
            // The ZX and MZ prefixes share code 1, but they are tested after the marker checks, so
            // a ZX id that also contains $consultation$ returns 2.
            return 1;
        } else {
            // 5、点对点会谈
            return 0;
        }
    }

    /**
     * Blank input, including null, is returned unchanged. &amp; is decoded last so that text such
     * as '&amp;lt;' becomes '&lt;' instead of being decoded twice into '<'. replaceAll reads its
     * first argument as a regex; none of these entity strings contain regex metacharacters.
     */
    public static String unescapeHtml(String html) {
        if (isBlank(html)) {
            return html;
        }

        html = html.replaceAll("&lt;", "<");
        html = html.replaceAll("&gt;", ">");
        html = html.replaceAll("&quot;", "\"");
        html = html.replaceAll("&apos;", "'");
        html = html.replaceAll("&amp;", "&");

        return html;
    }

    /**
     * Uses the same marker table as getSessionType, but for an IM SDK conversation. C2C
     * conversations return 0 without reading the peer. A group peer that matches no marker returns
     * -1 rather than 0, and the ZX/MZ prefix rule does not apply here.
     */
    public static int getImSessionType(TIMConversation conversation) {
        if (TIMConversationType.C2C == conversation.getType()) {
            // 点对点会谈
            return 0;
        }

        String sessionId = conversation.getPeer();
        if (isBlank(sessionId)) {
            LogUtils.logMessage("会话Id为空");
            return -1;
        }

        if (sessionId.contains("@TGS#") ||
                sessionId.startsWith("$cooperation$")) {
            // 1、协作组群
            return 1;
        } else if (sessionId.contains("$consultation$")) {
            // 2、会诊组群
            return 2;
        } else if (sessionId.contains("TransConsultation")) {
            // 3、转会诊组群
            return 3;
        } else if (sessionId.contains("$RecordDiscussion$")) {
            // 4、病历讨论
            return 4;
        } else {
            return -1;
        }
    }

    /**
     * 日期精确到天, yyyy-MM-dd
     *
     * @param date 2017-10-10 18:12:12
     * @return 2017-10-10
     */
    public static String normalizeDate(String date) {
        // Blank or unparseable input gives ''. SimpleDateFormat.parse(String) stops where the
        // pattern ends and ignores the rest, so a value with a time part parses by its date
        // prefix, and formatting with the same pattern drops the time. Lenient parsing, the
        // default, rolls an out-of-range month or day into the next unit instead of failing.
        String normalizeTime = "";

        if (!isBlank(date)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                normalizeTime = format.format(format.parse(date));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return normalizeTime;
    }

    /**
     * Keeps the text before the first space and re-formats it through yyyy-MM-dd. Input with no
     * space is returned as passed, untrimmed and unformatted. If the first token does not parse,
     * date stays null and format throws; the outer catch swallows this, so the raw token comes
     * back, e.g. '12:00 x' gives '12:00'.
     */
    public static String extractDatePart(String time) {
        if (isBlank(time)) {
            return "";
        }

        String trim = time.trim();//去除前后空格
        //2016-05-11 00:00:00
        int lastIndexOf = trim.lastIndexOf(" ");
        if (lastIndexOf == -1) {
            return time;
        }
        String timeWithOutSS = "";
        try {
            timeWithOutSS = trim.substring(0, trim.indexOf(" "));
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                date = simpleDateFormat.parse(timeWithOutSS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            timeWithOutSS = simpleDateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeWithOutSS;
    }

    /**
     * Never returns null; blank input gives an empty array. String.split drops trailing empty
     * strings, so 'a;b;;' gives two elements while 'a;;b' keeps its empty middle one.
     */
    public static String[] splitSemicolon(String words) {
        String[] strings = {};
        if (!isBlank(words)) {
            strings = words.split(";");
        }

        return strings;
    }

    /**
     * Turns the int into its decimal text so numeric and string codes share one table; 54 becomes
     * '54' and maps to the archiving message.
     */
    public static String getErrorMessage(int errorCode) {
        return getErrorMessageByCode(errorCode + "");
    }

    /**
     * Looks up a fixed message for a status code given as text. Codes not listed fall to the
     * default message asking the user to check the network or contact an administrator. A null
     * argument throws, because a switch on a String dereferences it.
     */
    public static String getErrorMessageByCode(String errorCode) {
        switch (errorCode) {
            case "-1":
                return "指针为空";
            case "0":
                return "调用成功";
            case "54":
                return "影像正在归档，请稍后查看";
            case "61":
                return "影像中心准备图像中，请稍后查看";
            case "62":
                return "该检查无影像";
            case "1":
                return "socket通信超时";
            case "2":
                return "请求报文格式不对，不符合定义的格式";
            case "3":
                return "CDR连接到数据归档服务失败";
            case "4":
                return "连接到CDR服务器失败";
            case "5":
                return "报文请求参数有误";
            case "6":
                return "接收数据失败";
            case "7":
                return "发送数据失败";
            case "8":
                return "函数内部内存分配失败";
            case "9":
                return "CDR无法连接自带MySql数据库";
            case "10":
                return "本地文件打开失败或其他错误";
            case "11":
                return "CDR无法连接HIS数据库";
            case "12":
                return "CDR无法连接LIS数据库";
            case "13":
                return "CDR无法连接EMR数据库";
            case "14":
                return "CDR无法连接PACS数据库";
            case "15":
                return "CDR无法访问ftp路径（PACS）";
            case "16":
                return "CDR访问的ftp路径不存在";
            case "17":
                return "CDR无法访问的lan路径（PACS）";
            case "18":
                return "CDR访问的lan路径不存在";
            case "19":
                return "CDR无法访问http路径";
            case "20":
                return "CDR访问的http路径不存在";
            case "21":
                return "无法连接影像中心数据库";
            case "22":
                return "QR无法建立连接";
            case "23":
                return "QR没有获取到影像";
            case "24":
                return "QR反馈的进度信息异常";
            case "25":
                return "解析电子病历异常";
            case "26":
                return "存在乱码";
            case "27":
                return "病人出院一段时间，缓存数据被删除";
            case "40":
                return "无效医学影像文件";
            case "41":
                return "序列图中存在不合理的图像，例如高和宽和其他图像不一致";
            case "42":
                return "CDR内存过大，暂时不响应";
            case "43":
                return "影像解析失败";
            case "44":
                return "归档时生成小图失败";
            case "45":
                return "CdrWinClient异常";
            case "47":
                return "图像请求坐标不在图像范围内";
            case "48":
                return "操作数据库失败";
            case "49":
                return "内存中没有记录";
            case "50":
                return "编码错误";
            case "51":
                return "压缩错误";
            case "52":
                return "线程池任务处理错误";
            case "53":
                return "病人已出院";
            case "55":
                return "账号或密码错误，请重新关联";
            case "56":
                return "当前账号已经被绑定";
            case "57":
                return "当前账号已经被解绑";
            case "58":
                return "当前账号没有资源权限";
            case "59":
                return "CDS正在归档中，请稍后查看";
            case "88880":
                return "断点下载 最终成功";
            case "88881":
                return "断点下载 最终失败";
            case "88882":
                return "Jni中获取ClassField类失败";
            case "88883":
                return "Jni中获取ClassField类静态变量属性ID失败";
            default:
                return "请检查网络，如果仍然失败，请联系管理员";
        }
    }

    /**
     * Gives the index letter used by groupUsersByInitial: the first character of the pinyin of the
     * string's first character. Blank input, or a first character that is whitespace, gives ''. A
     * result that is not an ASCII letter, such as one from a digit or a punctuation mark, goes
     * into the '★' bucket.
     */
    private static String getSortKey(String str) {
        String sortKey;

        if (isBlank(str)) {
            return "";
        }

        char firstLetter = str.charAt(0);
        // 首字符为空白 直接返回空串
        if (isBlank("" + firstLetter)) {
            return "";
        }
        // 转换成拼音
        String firstLetters = Pinyin.toPinyin(firstLetter);
        // 不是字母 则分类
        sortKey = "" + firstLetters.charAt(0);
        if (!isAlphabetic(sortKey)) {
            sortKey = "★";
        }

        return sortKey;
    }

    /**
     * 频次  bid tid qid 等
     */
    public static String translateFrequency(String frequency) {

        if (isBlank(frequency)) {
            return "";
        }

        if (!isAlphanumeric(frequency)) {
            return frequency;
        }

        // Passing false lowercases every character, which makes the lookup case-insensitive; only
        // ASCII letters are changed.
        frequency = convertCase(frequency, false);
        switch (frequency) {
            case "once":
                frequency = "一次";
                break;
            case "qd":
                frequency = "每日一次";
                break;
            case "bid":
                frequency = "每日两次";
                break;
            case "tid":
                frequency = "每日三次";
                break;
            case "qid":
                frequency = "每日四次";
                break;
            case "qh":
                frequency = "每小时一次";
                break;
            case "q2h":
                frequency = "每两小时一次";
                break;
            case "q4h":
                frequency = "每四小时一次";
                break;
            case "q6h":
                frequency = "每六小时一次";
                break;
            case "qn":
                frequency = "每晚一次";
                break;
            case "qod":
                frequency = "隔日一次";
                break;
            case "biw":
                frequency = "每周两次";
                break;
            case "st":
                frequency = "立即";
                break;
            case "ac":
                frequency = "饭前";
                break;
            case "pc":
                frequency = "饭后";
                break;
            case "hs":
                frequency = "临睡前";
                break;
            case "prn":
                frequency = "需要时（长期）";
                break;
            case "sos":
                frequency = "需要时（限用一次，12小时内有效）";
                break;
            case "dc":
                frequency = "停止";
                break;
            case "12mn":
                frequency = "午夜12点";
                break;
            case "12n":
                frequency = "中午12点";
                break;
            case "am":
                frequency = "上午";
                break;
            case "pm":
                frequency = "下午";
                break;
        }

        return frequency;
    }

    // 小写字母转为大写字母    
    private static char toUpperChar(char lowerCaseChar) {
        // ASCII letters differ by 32 between cases ('a' is 97, 'A' is 65). Any other char,
        // including non-Latin letters, is returned as is.
        if (lowerCaseChar >= 'a' && lowerCaseChar <= 'z') {
            return (char) (lowerCaseChar - 32);
        } else {
            return lowerCaseChar;
        }
    }

    // 大写字母转为小写字母  
    private static char toLowerChar(char letter) {
        // Reverse of toUpperChar: it adds 32 only inside 'A'..'Z'.
        if (letter >= 'A' && letter <= 'Z') {
            return (char) (letter + 32);
        } else {
            return letter;
        }
    }

    /**
     * type 为true 将字符串转为首字母大写,其余字符小写  type 为false 将字符串转为全部字符小写
     * 例 "ABC" 转换后为 "Abc" 参数false时转换为"abc"
     */
    private static String convertCase(String str, Boolean type) {
        // Builds the result char by char. With type true only index 0 is uppercased, so 'aBC'
        // gives 'Abc'; an empty string gives ''.
        char[] charArray = str.toCharArray();

        StringBuffer buf = new StringBuffer();

        for (int i = 0; i < charArray.length; i++) {
            if (i == 0 && type) {
                buf.append(toUpperChar(charArray[i]));
            } else {
                buf.append(toLowerChar(charArray[i]));
            }
        }

        return buf.toString();
    }

    // 拼接一个绝对路径的图片URL
    public static String toFullImageUrl(String headUrl) {
        // Blank input gives ''. A value that already looks absolute is left alone: one starting
        // with http, containing any ':' or lying under /storage/emulated. A relative path gets the
        // fixed storage base URL in front only when it contains one of the listed attachment
        // folder names; any other relative path comes back unchanged.
        if (isBlank(headUrl)) {
            return "";
        }

        // The empty branch is the pass-through case. The test for ':' also catches other schemes
        // such as file: or content:.
        if (headUrl.startsWith("http") ||
                headUrl.startsWith("https") ||
                headUrl.contains(":") ||
                headUrl.startsWith("/storage/emulated")) {
        } else {
            if (headUrl.contains("headimage") ||
                    headUrl.contains("photoAttachment") ||
                    headUrl.contains("medicalRecordAttachment") ||
                    headUrl.contains("consultationAttachment") ||
                    headUrl.contains("transConsulationAttachment") ||
                    headUrl.contains("transConsultationAttachment") ||
                    headUrl.contains("remoteRoundAttachment") ||
                    headUrl.contains("doctorFriendsAttachment") ||
                    headUrl.contains("internetHospital")) {
                headUrl = "https://oss-bucket.example/" + headUrl;
            }
        }

        return headUrl;
    }

    // 生成 UUID
    public static String generateUuid() {
        // A random UUID with its four hyphens removed, giving 32 lowercase hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    // 发送扫码关闭消息 并打开智能录入确认界面
    public static void handleSmartInputScanClose(Context context, Intent data) {
        // Expects the scan result Intent to carry a serializable SmartInputInfoBean under
        // 'smartInputInfoBean'. Without it, nothing is sent and no screen is opened.
        SmartInputInfoBean smartInputInfoBean = (SmartInputInfoBean) data.getSerializableExtra("smartInputInfoBean");

        if (smartInputInfoBean == null) {
            LogUtils.logMessage("smartInputInfoBean == null");
            return;
        }

        // The ClosePCQRWindow message is sent asynchronously and its callbacks only log, so the
        // confirm screen below opens at once, whether or not the send succeeds.
        PdfDownloader pdfDownloader = new PdfDownloader();
        pdfDownloader.sendPcQrMessage(smartInputInfoBean, "ClosePCQRWindow", new ResponseCallBack() {
            @Override
            public void successCallBack(Object object) {
                LogUtils.logMessage("扫码关闭信息发送成功");
            }

            @Override
            public void failCallBack(String error) {
                LogUtils.logMessage("扫码关闭信息发送失败");
            }
        });

        Intent intent = new Intent(context, SmartInputConfirmActivity.class);
        // The same bean is handed on to SmartInputConfirmActivity under the same extra key.
        intent.putExtra("smartInputInfoBean", smartInputInfoBean);
        context.startActivity(intent);
    }

    // 获得 ICD10 缓存
    public static List<String> getIcd10History() {
        // The history is a JSON string array stored per user in the icd10_history file, keyed by
        // UserSession.getUserId(); saveIcd10History writes it. Returns null, not an empty list,
        // when nothing is stored for the current user.
        SharedPreferences sharedPreferences = CCPApplication.getInstance().getSharedPreferences("icd10_history", Context.MODE_PRIVATE);
        String historyJson = sharedPreferences.getString(UserSession.getUserId(), "");
        if (isBlank(historyJson)) {
            LogUtils.logMessage("获取 getICDHistory ---- StringisEmpty(historyJson)");
            return null;
        }
        List<String> list = JsonUtils.parseList(historyJson, String.class);
        LogUtils.logMessage("获取 getICDHistory ----" + list.toString());
        return list;
    }

    // 分转元 保留两位小数
    /**
     * 以分为单位的金额文本转成元；不是数字时为空
     */
    public static String formatCentsToYuan(String cents) {
        // Trims the text and parses it as an Integer, so ' 1234 ' gives '12.34'. Null, decimals
        // such as '12.5' and values beyond the int range all give ''.
        try {
            return cents == null ? "" : formatCentsToYuan(Integer.valueOf(cents.trim()));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    public static String formatCentsToYuan(Integer cents) {
        if (cents == null) {
            return "";
        }
        // The value is divided as a float, then DecimalFormat('0.00') keeps exactly two decimals
        // with a leading zero: 5 cents gives '0.05' and -250 gives '-2.50'.
        DecimalFormat f = new DecimalFormat("0.00");
        return f.format((float) cents / 100);
    }

    /**
     * 标准的32位md5加密
     */
    public static String md5Hex(String password) {
        // Blank input, including whitespace-only text, returns '' rather than a hash. Otherwise
        // the UTF-8 bytes are hashed and each of the 16 digest bytes is written as two hex digits,
        // giving 32 characters that are then uppercased. Any exception also yields ''.
        if (isBlank(password)) {
            return "";
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(password.getBytes(StandardCharsets.UTF_8));
            byte[] messageDigest = md5.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte digest : messageDigest) {
                // Masking with 0xFF turns a negative byte such as -1 into 255, so toHexString
                // gives 'ff' rather than a sign-extended int. Values below 16 give one digit and
                // get the '0' padding.
                int b = digest & 0xFF;
                if (Integer.toHexString(b).length() == 1) {
                    hexString.append("0");
                    hexString.append(Integer.toHexString(b));
                } else {
                    hexString.append(Integer.toHexString(b));
                }
            }
            password = hexString.toString().toUpperCase(Locale.US);
        } catch (Exception e) {
            password = "";
        }

        return password;
    }

    // 隐藏电话号码中间四位
    public static String maskPhone(String phone) {
        // Strings shorter than 9 characters become ''. The regex replaces every run of 11 digits
        // with its first three and last four digits around four asterisks, so '13812345678' gives
        // '138****5678'. A longer string with no such run comes back unchanged.
        if (phone.length() < 9) {
            return "";
        }
        return phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
    }

    /**
     * Maps a 1-based numeric code to one of the 56 ethnic-group names in the local array: '1'
     * gives the first entry and '56' the last. Non-numeric or blank codes parse to 0 through
     * parseIntSafe and, like any value outside 1..56, return null.
     */
    public static String getEthnicity(String arrIndex) {
        // 下标为编号 - 1
        String[] ethnicity = new String[]{"汉族", "蒙古族", "回族", "藏族", "维吾尔族", "苗族", "彝族", "壮族", "布依族", "朝鲜族", "满族", "侗族",
                "瑶族", "白族", "土家族", "哈尼族", "哈萨克族", "傣族", "黎族", "傈僳族", "佤族", "畲族", "高山族", "拉祜族", "水族", "东乡族", "纳西族",
                "景颇族", "柯尔克孜族", "土族", "达斡尔族", "仫佬族", "羌族", "布朗族", "撒拉族", "毛难族", "仡佬族", "锡伯族", "阿昌族", "普米族",
                "塔吉克族", "怒族", "乌孜别克族", "俄罗斯族", "鄂温克族", "崩龙族", "保安族", "裕固族", "京族", "塔塔尔族", "独龙族", "鄂伦春族",
                "赫哲族", "门巴族", "珞巴族", "基诺族"};
        int i = parseIntSafe(arrIndex);
        if (i < 1 || i > 56) {
            return null;
        }
        return ethnicity[i - 1];
    }

    // 保存会诊草稿
    public static void saveConsultationDraft(String consultationId, String consultationDraft) {
        // Drafts live in the consultation_opinion_draft file under the consultation id with the
        // current user id appended, so two users on one device keep separate drafts;
        // loadConsultationDraft builds the same key. A blank id or a blank draft returns early and
        // leaves any earlier stored draft in place.
        if (isBlank(consultationId)) {
            LogUtils.logMessage("saveConsultationDraft ---- StringUtil.StringisEmpty(consultationId)");
            return;
        }
        if (isBlank(consultationDraft)) {
            LogUtils.logMessage("saveConsultationDraft ---- 会诊草稿为空");
            return;
        }
        consultationId = consultationId + UserSession.getUserId();
        SharedPreferences prefs = CCPApplication.getInstance().getSharedPreferences("consultation_opinion_draft", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(consultationId, consultationDraft);
        // apply() writes to disk asynchronously, but the in-memory preferences hold the new value
        // at once, so a following load already returns it.
        editor.apply();
        LogUtils.logMessage("保存 consultationDraft----" + consultationDraft);
    }

    /**
     * Codes go through parseRoundedInt, so '3', '3.0' and '2.6' all give 主治医师. Codes outside
     * 1..16, and blank or non-numeric input (which parses to -1), return ''.
     */
    public static String getDoctorTitle(String titleCode) {
        String title = "";

        switch (parseRoundedInt(titleCode)) {
            case 1:
                title = "主任医师";
                break;
            case 2:
                title = "副主任医师";
                break;
            case 3:
                title = "主治医师";
                break;
            case 4:
                title = "医师";
                break;
            case 5:
                title = "主任药师";
                break;
            case 6:
                title = "副主任药师";
                break;
            case 7:
                title = "主管药师";
                break;
            case 8:
                title = "药师";
                break;
            case 9:
                title = "主任技师";
                break;
            case 10:
                title = "副主任技师";
                break;
            case 11:
                title = "主治技师";
                break;
            case 12:
                title = "技师";
                break;
            case 13:
                title = "主任护师";
                break;
            case 14:
                title = "副主任护师";
                break;
            case 15:
                title = "主管护师";
                break;
            case 16:
                title = "护师";
                break;
        }
        return title;
    }

    // 保存 ICD10 缓存
    public static void saveIcd10History(String historyJson) {
        // Overwrites the whole stored JSON for the current user, so callers pass the complete
        // list, which getIcd10History parses back as strings.
        SharedPreferences prefs = CCPApplication.getInstance().getSharedPreferences("icd10_history", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(UserSession.getUserId(), historyJson);
        editor.apply();
        LogUtils.logMessage("保存 saveICD10History ----" + historyJson);
    }

    // 获得患者列表显示类型
    public static boolean isPatientListType() {
        // Reads the flag written by savePatientListType; before anything has been saved it reports
        // true.
        SharedPreferences sharedPreferences = CCPApplication.getInstance().getSharedPreferences("patient_list_type_info", Context.MODE_PRIVATE);
        boolean patientListType = sharedPreferences.getBoolean("isList", true);
        LogUtils.logMessage("获取 smartLoginInfoSp ----" + patientListType);
        return patientListType;
    }

    // 保存 智能病历 登录信息
    public static void saveSmartNoteLoginInfo(String ip, String port, String noteUuid) {
        // Stores the three values under the keys ip, port and uuid in smart_note_login_info;
        // getSmartNoteLoginInfo reads them back in that order.
        SharedPreferences sharedPreferences = CCPApplication.getInstance().getSharedPreferences("smart_note_login_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("ip", ip);
        editor.putString("port", port);
        editor.putString("uuid", noteUuid);
        editor.apply();

        LogUtils.logMessage("保存 smartLoginInfoSp ----" + sharedPreferences);
    }

    // 获得拼音
    public static String getPinyin(String word) {
        // Converts the whole word with an empty separator, so the syllables run together;
        // buildUniqueKeyMap uses the result as its sort key.
        return Pinyin.toPinyin(word, "");
    }

    // 保存患者列表显示类型
    public static void savePatientListType(boolean listType) {
        SharedPreferences prefs = CCPApplication.getInstance().getSharedPreferences("patient_list_type_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isList", listType);
        editor.apply();
        LogUtils.logMessage("保存 savePatientListType ----" + listType);
    }

    // 获得首字母
    public static String getFirstLetter(String word) {
        // Takes the first character of the pinyin of the word's first character. Unlike
        // getSortKey, it neither treats a leading whitespace character specially nor moves
        // non-letters into '★'. Any exception during conversion gives ''.
        try {
            if (isBlank(word)) {
                return "";
            }
            // 转换成拼音
            String firstLetters = Pinyin.toPinyin(word.charAt(0));
            return firstLetters.charAt(0) + "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // 保存 智能录入 登录信息
    public static void saveSmartInputLoginInfo(String ip, String port, String pcQrId) {
        // pcQrId is stored under the key token, the name getSmartInputLoginInfo reads it back by.
        SharedPreferences sharedPreferences = CCPApplication.getInstance().getSharedPreferences("smart_input_login_info", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("ip", ip);
        editor.putString("port", port);
        editor.putString("token", pcQrId);
        editor.apply();

        LogUtils.logMessage("保存 saveSmartInputLoginInfoSP ----" + sharedPreferences.toString());
    }

    /**
     * 获取职业
     */
    public static String getProfessionName(String professionId) {
        // A digits-only id is used as a zero-based index into the profession string-array
        // resource, so '0' gives its first entry; such an id must be smaller than the array's
        // size. Any other id, Chinese text included, is returned as given. An empty resource array
        // gives ''.
        List<String> professions = getProfessionList();
        String profession = "";

        if (professions == null || professions.size() < 1) {
            return profession;
        }

        if (isDigitsOnly(professionId)) {
            return professions.get(Integer.valueOf(professionId));
        } else if (startsWithChinese(professionId)) {
            profession = professionId;
        } else {
            profession = professionId;
        }
        return profession;
    }

    /**
     * 禁止输入两位小数以上的金额
     */
    public static void restrictDecimalInput(final EditText editText) {

        // Rewrites the field from onTextChanged whenever the text breaks one of three rules. Each
        // setText fires this watcher again, but the rewritten text already passes the checks, so
        // the recursion stops after one extra pass.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains(".")) {
                    // Counts the characters after the first dot. '3.456' has three, so it is cut
                    // to the dot's position plus three characters, giving '3.45', and the cursor
                    // moves to the end.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        editText.setText(s);
                        editText.setSelection(s.length());
                    }
                }
                // A lone dot gets a leading zero: '.' becomes '0.', with the cursor after the dot
                // at index 2.
                if (s.toString().trim().equals(".")) {
                    s = "0" + s;
                    editText.setText(s);
                    editText.setSelection(2);
                }

                // A leading zero may only be followed by a dot, so '05' is cut back to '0' while
                // '0.5' is left alone. These checks use s as rewritten by the steps above.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().startsWith(".", 1)) {
                        editText.setText(s.subSequence(0, 1));
                        editText.setSelection(1);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Copies the profession array resource into a new mutable list. Returns null, rather than an
     * empty list, when the array has no entries.
     */
    public static List<String> getProfessionList() {
        List<String> list = new ArrayList<>();
        String[] arrays = CCPApplication.getInstance().getResources().getStringArray(R.array.profession);
        if (arrays.length < 1) {
            return null;
        }
        Collections.addAll(list, arrays);
        return list;
    }

    // 处理智能病历返回的结果
    public static void handleSmartNoteResult(Context context, Intent data) {
        // Passes isStart true, so SmartNoteTempActivity is started once the values are saved.
        saveSmartNoteInfo(context, data, true);
    }

    /**
     * Rounds the share up: 1 of 3 is 33.33, which becomes 34, and 0 of any positive total gives 0.
     * With a total of 0 the float division gives infinity or NaN, which the int cast turns into
     * Integer.MAX_VALUE or 0.
     */
    public static int calcPercent(long percent, long total) {
        float percentage = percent * 1.0f * 100.0f / total;
        return (int) Math.ceil(percentage);
    }

    /**
     * 登录成功后保存 sp, 并打开界面 智能病历结果以分号分隔, 第 2 到 4 项为: ip地址;端口号;UUID
     */
    public static void saveSmartNoteInfo(Context context, Intent data, boolean isStart) {
        String ip = "", port = "", uuid = "";

        if (data == null) {
            LogUtils.logMessage("loginNote ---- data == null");
            return;
        }

        String result = data.getStringExtra("result");
        if (isBlank(result)) {
            LogUtils.logMessage("saveSmartNoteInfo ---- StringUtil.StringisEmpty(result)");
            return;
        }

        try {
            // Fields are read from indexes 1 to 3, so the first field is ignored; for
            // 'x;ip;port;id' the stored values are ip, port and id. Fewer than four fields throw
            // ArrayIndexOutOfBoundsException, which is logged and ends the method without saving
            // or starting anything.
            String[] smartInfo = result.split(";");
            ip = smartInfo[1];
            port = smartInfo[2];
            uuid = smartInfo[3];
            LogUtils.logMessage(Arrays.toString(smartInfo));
        } catch (Exception e) {
            LogUtils.logMessage("参数错误:" + e.getMessage());
            e.printStackTrace();
            return;
        }

        // The values are saved before the activity is started, so they are in place by the time it
        // opens.
        saveSmartNoteLoginInfo(ip, port, uuid);
        if (isStart) {
            context.startActivity(new Intent(context, SmartNoteTempActivity.class));
        }
    }

    // 判断字符串是否由数字组成
    public static boolean isDigitsOnly(String str) {
        // Blank input returns false, so although [0-9]* also matches an empty string, a true
        // result needs at least one digit. Signs, dots and spaces fail: '12' is true, while '-1'
        // and '1.0' are false.
        try {
            if (isBlank(str)) {
                return false;
            }
            String regex = "[0-9]*";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(str);
            return matcher.matches();
        } catch (Exception e) {
            LogUtils.logExceptionMessage(e);
            return false;
        }
    }

    /**
     * 是否是中文开头
     */
    public static boolean startsWithChinese(String str) {
        // Trims first, so ' 张' counts as starting with Chinese; the test on the first remaining
        // character is left to Pinyin.isChinese.
        if (isBlank(str)) {
            return false;
        }

        str = str.trim();
        char firstLetter = str.charAt(0);
        if (Pinyin.isChinese(firstLetter)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A value that already contains 的病历 is display text and is returned unchanged. Otherwise the
     * code is rounded through parseRoundedInt, so '15' and '15.0' both give 会诊记录; unknown, blank
     * or non-numeric codes keep the default 其他.
     */
    public static String getRecordTypeName(String recordTypeCode) {
        String recordType = "其他";

        if (!isBlank(recordTypeCode) && recordTypeCode.contains("的病历")) {
            return recordTypeCode;
        }

        switch (parseRoundedInt(recordTypeCode)) {
            case 1:
                recordType = "病历本身自带";
                break;
            case 2:
                recordType = "回答所带";
                break;
            case 11:
                recordType = "门/急诊病历";
                break;
            case 12:
                recordType = "入院病程记录";
                break;
            case 13:
                recordType = "出院小结";
                break;
            case 14:
                recordType = "手术记录";
                break;
            case 15:
                recordType = "会诊记录";
                break;
            case 16:
                recordType = "影像检查/报告";
                break;
            case 17:
                recordType = "化验/检验";
                break;
            case 18:
                recordType = "处方/医嘱";
                break;
            case 19:
                recordType = "知情同意书";
                break;
            case 20:
                recordType = "费用清单";
                break;
            case 21:
                recordType = "其他";
                break;
        }

        return recordType;
    }

    /**
     * Reverse of the table in getRecordTypeName. Any unmatched name gives 21, the code of 其他.
     * equals is called on the literals, so null input does not throw.
     */
    public static int getRecordTypeCode(String recordTypeName) {
        int recordTypeCode = 21;

        if ("病历本身自带".equals(recordTypeName)) {
            recordTypeCode = 1;
        } else if ("回答所带".equals(recordTypeName)) {
            recordTypeCode = 2;
        } else if ("门/急诊病历".equals(recordTypeName)) {
            recordTypeCode = 11;
        } else if ("入院病程记录".equals(recordTypeName)) {
            recordTypeCode = 12;
        } else if ("出院小结".equals(recordTypeName)) {
            recordTypeCode = 13;
        } else if ("手术记录".equals(recordTypeName)) {
            recordTypeCode = 14;
        } else if ("会诊记录".equals(recordTypeName)) {
            recordTypeCode = 15;
        } else if ("影像检查/报告".equals(recordTypeName)) {
            recordTypeCode = 16;
        } else if ("化验/检验".equals(recordTypeName)) {
            recordTypeCode = 17;
        } else if ("处方/医嘱".equals(recordTypeName)) {
            recordTypeCode = 18;
        } else if ("知情同意书".equals(recordTypeName)) {
            recordTypeCode = 19;
        } else if ("费用清单".equals(recordTypeName)) {
            recordTypeCode = 20;
        } else if ("其他".equals(recordTypeName)) {
            recordTypeCode = 21;
        }

        return recordTypeCode;
    }

    // 对 PACS 图片按照 SliceIndex 排序以保持图片正确顺序
    public static void sortNodesBySliceIndex(List<Node> nodes) {
        // Sorts in place by slice index, smallest first. Integer.compare gives the sign directly
        // and avoids the overflow a subtraction of extreme values could hit.
        Collections.sort(nodes, (n1, n2) -> Integer.compare(n1.getSliceIndex(), n2.getSliceIndex()));
    }

    public static List<AcademicBean> sortAcademicByCreateTime(List<AcademicBean> academicBeans) {
        // Comparing the second element with the first gives descending order. The create times are
        // compared as text, which follows time order for fixed-width formats such as yyyy-MM-dd
        // HH:mm:ss. The list is sorted in place and the same instance is returned.
        Collections.sort(academicBeans, (a1, a2) -> a2.getCreateTime().compareTo(a1.getCreateTime()));
        return academicBeans;
    }

    // 根据 Id 获取字符串
    public static String getStringRes(int id) {
        // Resolves the id through the application instance, so it needs no Activity context.
        return CCPApplication.getInstance().getResources().getString(id);
    }

    public static List<EmrDailyVisitBean> sortDailyVisitByTitle(List<EmrDailyVisitBean> dailyVisitBeans) {
        // Descending by title text, sorted in place.
        Collections.sort(dailyVisitBeans, (d1, d2) -> d2.getTitle().compareTo(d1.getTitle()));
        return dailyVisitBeans;
    }

    // 获得保存 智能录入 登录信息
    public static String[] getSmartInputLoginInfo() {
        // Always returns a three-element array [ip, port, token]; each missing entry is '' rather
        // than null.
        String[] smartInputLoginInfo = new String[3];

        SharedPreferences sharedPreferences = CCPApplication.getInstance().getSharedPreferences("smart_input_login_info", Context.MODE_PRIVATE);
        smartInputLoginInfo[0] = sharedPreferences.getString("ip", "");
        smartInputLoginInfo[1] = sharedPreferences.getString("port", "");
        smartInputLoginInfo[2] = sharedPreferences.getString("token", "");

        LogUtils.logMessage("获取 getSmartInputInfo ----" + sharedPreferences.toString());
        return smartInputLoginInfo;
    }

    // 排序整型集合
    public static void sortIntegers(List<Integer> list) {
        // The sort runs only on API 19 (KITKAT) or later; on older versions the list keeps its
        // original order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Collections.sort(list, Integer::compare);
        }
    }

    // 获得保存 智能病历 登录信息
    public static String[] getSmartNoteLoginInfo() {
        // Returns [ip, port, uuid] from the file that saveSmartNoteLoginInfo writes, with '' for
        // any missing entry.
        String[] smartLoginInfo = new String[3];

        SharedPreferences sharedPreferences = CCPApplication.getInstance().getSharedPreferences("smart_note_login_info", Context.MODE_PRIVATE);
        smartLoginInfo[0] = sharedPreferences.getString("ip", "");
        smartLoginInfo[1] = sharedPreferences.getString("port", "");
        smartLoginInfo[2] = sharedPreferences.getString("uuid", "");

        LogUtils.logMessage("保存 smartLoginInfoSp ----" + sharedPreferences);
        return smartLoginInfo;
    }

    /**
     * 根据测量时间排序
     */
    public static List<CriticalValueBean> sortCriticalValues(List<CriticalValueBean> records) {
        // Returns null for a null or empty list; otherwise it sorts the same list in place, newest
        // time text first.
        if (records == null || records.size() < 1) {
            return null;
        }

        Collections.sort(records, (r1, r2) -> r2.getTime().compareTo(r1.getTime()));
        return records;
    }

    // 获取唯一用户 Id
    public static String getUniqueUserId() {
        SharedPrefs preferance = SharedPrefs.getInstance();
        Context context = CCPApplication.getInstance();
        // init is called with the user_info name on every call, before strUniqueID is read; an
        // unset id gives ''.
        preferance.init(context.getApplicationContext(), "user_info");
        return preferance.getString("strUniqueID", "");
    }

    public static List<EMRGroup> sortEmrGroups(List<EMRGroup> groups) {
        // Group ids are compared as strings in ascending order, so the order is lexicographic:
        // '10' sorts before '9', and a null id is compared as the text 'null'.
        Collections.sort(groups, (e1, e2) -> (e1.getGroupId() + "").compareTo(e2.getGroupId() + ""));
        return groups;
    }

    /**
     * Moves the date by offset days through Calendar, which carries across the ends of months and
     * years, then formats it as yyyy-MM-dd in the device time zone. A negative offset goes back; 0
     * gives the same day, which is how getTodayString uses it.
     */
    public static String formatDateOffset(Date date, int offset) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_MONTH, offset);
        String afterTime = "";
        try {
            afterTime = simpleDateFormat.format(cal.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return afterTime;
    }

    // 当前系统时间      格式：yyyy-MM-dd HH:mm:ss
    public static String getCurrentDateTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The zone is fixed at GMT+08 whatever the device zone is, so two devices in different
        // zones print the same wall-clock text for the same instant.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08")); // 设置为中国时区
        String curTimeGMT = simpleDateFormat.format(new Date());
        if (isBlank(curTimeGMT)) {
            return "";
        }
        return curTimeGMT;
    }

    // 根据创建时间排序             从最新到最早
    public static List<EmrListBean> sortEmrListByCreateTime(List<EmrListBean> emrbeans) {
        // Null beans sort to the front. Among non-null beans, those with a null CREATETIME go to
        // the end and the rest are ordered by create-time text, newest first. Reading o2 into
        // firstDate and o1 into secondDate is what makes the order descending.
        Collections.sort(emrbeans, (o1, o2) -> {
            if (o1 == null) {
                return o2 == null ? 0 : -1;
            }
            if (o2 == null) {
                return 1;
            }
            String firstDate = o2.getCREATETIME();
            String secondDate = o1.getCREATETIME();
            if (firstDate == null) {
                return secondDate == null ? 0 : -1;
            }
            if (secondDate == null) {
                return 1;
            }
            return firstDate.compareTo(secondDate);
        });
        return emrbeans;
    }

    // 日期精确到天  格式：yyyy-MM-dd
    public static String normalizeDateString(String date) {
        // Starts from today's date in yyyy-MM-dd, so blank or unparseable input returns today
        // rather than the '' that normalizeDate returns. Valid input is cut to its date part in
        // the same way.
        String handledDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        if (!isBlank(date)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                handledDate = format.format(format.parse(date));
            } catch (ParseException e) {
                LogUtils.logExceptionMessage(e);
            }
        }

        return handledDate;
    }

    /**
     * 获取版本号
     */
    public static String getVersionCodeString(Context context) {
        // Returns the package's versionCode as text, or '' when context is null or the package
        // lookup fails. getVersionCode is the int form, with -1 for those cases.
        if (context == null) {
            return "";
        }

        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        String versionCode = "";
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = "" + pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    public static void sortGroupsByCreateDate(List<Group> groups) {
        // 根据创建时间降序
        Collections.sort(groups, (g1, g2) -> g2.getCreatDate().compareTo(g1.getCreatDate()));
    }

    public static Date parseDate(String date) {
        // Falls back to new Date(), the current moment, when the text is blank or unparseable, so
        // callers never get null but cannot tell a failed parse from today.
        if (!isBlank(date)) {
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                return simpleDateFormat.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return new Date();
    }

    // 获得版本号
    public static int getVersionCode(Context context) {
        // -1 stands for a null context or a failed package lookup.
        if (context == null) {
            return -1;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        int versionCode = -1;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    // 依据 报告时间 排序
    public static List<PacsSummaryBean> sortPacsByReportTime(List<PacsSummaryBean> pacsSummaryBeans) {
        // Descending by exam report time text, sorted in place.
        Collections.sort(pacsSummaryBeans, (p1, p2) -> p2.getExamReportTime().compareTo(p1.getExamReportTime()));
        return pacsSummaryBeans;
    }

    /**
     * 智能格式转换
     */
    public static Date parseDateTime(String time) {
        // Tries the longest pattern first. parse ignores any text after the pattern, so trying
        // yyyy-MM-dd first would accept a full timestamp and drop its time. A value with hours and
        // minutes but no seconds fails the first pattern and parses with the second; a bare date
        // parses only with the third. Blank input, or failure of all three patterns, gives null.
        if (!isBlank(time)) {
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                return simpleDateFormat.parse(time);
            } catch (ParseException e) {
                try {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    return simpleDateFormat.parse(time);
                } catch (ParseException e1) {
                    try {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        return simpleDateFormat.parse(time);
                    } catch (ParseException e2) {
                        // When every pattern fails, only the first pattern's exception is printed.
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获取版本名 只保留前三段
     */
    public static String getVersionName(Context context) {
        if (context == null) {
            return "";
        }

        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        String versionName = "";
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = String.valueOf(pi.versionName);
            String[] splitVersionName = versionName.split("\\.");
            versionName = splitVersionName[0] + "." + splitVersionName[1] + "." + splitVersionName[2];
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionName;
    }

    // 根据时间排序
    public static List<LisTimeBean> sortLisTimeByReportTime(List<LisTimeBean> lisTimeBeans) {
        // Null beans come first; the rest are ordered by report-time text, newest first, in place.
        Collections.sort(lisTimeBeans, (l1, l2) -> {
            if (l1 == null && l2 == null) {
                return 0;
            }
            if (l1 == null) {
                return -1;
            }
            if (l2 == null) {
                return 1;
            }
            return l2.getReportTime().compareTo(l1.getReportTime());
        });
        return lisTimeBeans;
    }

    // 提取起始部分是数字的字符串
    public static String extractNumericPrefix(String str) {
        // Collects leading digits and dots and stops at the first other character: '12.5mg' gives
        // '12.5' and 'mg5' gives ''. The number of dots is not limited, so '1.2.3x' gives '1.2.3'.
        String numbers = "";
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // 如果是整数或小数点
            if (c == '.' || (c >= '0' && c <= '9')) {
                numbers += c;
            } else {
                break;
            }
        }
        return numbers;
    }

    /**
     * 清除空格 并将转义的换行符 \n 转换为换行
     */
    public static String cleanText(String text) {

        // Blank input, or text made only of spaces, gives ''. Every ASCII space is removed, not
        // just those at the ends, while tabs stay. Then each literal backslash followed by n
        // becomes a real newline.
        if (isBlank(text)) {
            return "";
        }

        String stringNoSpace = text.replace(" ", "");
        if (isBlank(stringNoSpace)) {
            return "";
        }

        return stringNoSpace.replace("\\n", "\n");
    }

    // 根据时间排序
    public static List<LisDataBean> sortLisDataByReportTime(List<LisDataBean> lisDataBeans) {
        // Same ordering rules as sortEmrListByCreateTime: null beans first, beans with a null
        // report time last, and the rest newest first by text.
        Collections.sort(lisDataBeans, (l1, l2) -> {
            if (l1 == null) {
                return l2 == null ? 0 : -1;
            }
            if (l2 == null) {
                return 1;
            }
            String firstDate = l2.getReportTime();
            String secondDate = l1.getReportTime();
            if (firstDate == null) {
                return secondDate == null ? 0 : -1;
            }
            if (secondDate == null) {
                return 1;
            }
            return firstDate.compareTo(secondDate);
        });
        return lisDataBeans;
    }

    // 字符串转输入流
    public static InputStream stringToInputStream(String str) {
        // Encodes the string as UTF-8 bytes held in memory; a null string throws from getBytes.
        return new ByteArrayInputStream(str.getBytes(StandardCharsets.UTF_8));
    }

    // 判断是否是字母组成的
    public static boolean isAlphabetic(String string) {
        // True only for a non-blank string made entirely of ASCII letters. matches tests the whole
        // string, so 'ab1' fails, and so do non-Latin letters.
        if (isBlank(string)) {
            return false;
        }
        return string.matches("^[a-zA-Z]*");
    }

    // 按照拼音升序
    public static List<String> sortStringsByPinyin(List<String> strList) {

        // 构建不重复的key
        LinkedHashMap<String, String> map = buildUniqueKeyMap(strList);

        // 构建字符key数组
        List<String> keys = new ArrayList<>();
        // Sorts by pinyin in three passes. buildUniqueKeyMap maps each pinyin key to its word, the
        // keys are sorted with an English Collator, and the words are read back in key order. For
        // ['张三', '李四'] the pinyin of 李四 starts with L, which sorts before the Z of 张三, giving
        // ['李四', '张三'].
        for (Map.Entry<String, String> e : map.entrySet()) {
            keys.add(e.getKey().toString());
        }

        // 将字符key进行拼音排序
        Collections.sort(keys, Collator.getInstance(Locale.ENGLISH));

        // 重新按照拼音排序
        LinkedHashMap<String, String> mapNew = new LinkedHashMap<>();
        for (int i = 0; i < keys.size(); i++) {
            // Each word becomes a key of mapNew, so identical words collapse into one entry at the
            // first one's position: ['张三', '张三'] comes back as ['张三']. Different words that share
            // a pinyin both survive because of the ♥ suffix.
            mapNew.put(map.get(keys.get(i)), keys.get(i));
        }

        List<String> sortStrings = new ArrayList<>();
        for (Map.Entry<String, String> e : mapNew.entrySet()) {
            sortStrings.add(e.getKey().toString());
        }

        return sortStrings;
    }

    // 字符串转换成 double
    public static double safeParseDouble(String number) {
        // Returns 0 for blank or unparseable text. Double.parseDouble trims surrounding
        // whitespace, so ' 2.5 ' gives 2.5.
        if (isBlank(number)) {
            return 0;
        }
        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }

    // 是否是数字与字母的组合
    public static boolean isAlphanumeric(String string) {
        // Like isAlphabetic but also allows ASCII digits; translateFrequency uses it to decide
        // whether a code is looked up at all.
        if (isBlank(string)) {
            return false;
        }
        return string.matches("^[0-9a-zA-Z]*");
    }

    /**
     * 根据key降序
     */
    public static Map<String, List<AdviceAllBean>> sortMapKeysDesc(Map<String, List<AdviceAllBean>> map) {
        // Returns a new TreeMap sorted by key in descending order, or null for null or empty
        // input. The input map is left as it is, and its list objects are shared with the result,
        // not copied. Because it is a TreeMap, later puts also land in order.
        if (map == null || map.isEmpty()) {
            return null;
        }
        Map<String, List<AdviceAllBean>> handledMap = new TreeMap<>((o1, o2) -> {
            // A null o2 makes the comparison return -1, which places o1 first.
            if (o2 == null) {
                return -1;
            }
            return o2.compareTo(o1);
        });
        handledMap.putAll(map);

        return handledMap;
    }

    // 字符串转换成 float
    public static float parseFloatSafe(String value) {
        // Any failure, null input included, leaves 0 and logs the value.
        float floatNumber = 0;
        try {
            floatNumber = Float.parseFloat(value);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logMessage("StringToFloat：" + value + "----" + e.getMessage());
        }

        return floatNumber;
    }

    /**
     * 手机号码格式校验
     */
    public static boolean isMobileNumber(String phoneNum) {
        // Accepts exactly 11 digits that start with 13, 14, 16, 17, 18 or 19 followed by any
        // digit, or 15 followed by a digit other than 4. '15412345678' fails, as do numbers with a
        // country code or separators. The class [^4,\D] means a digit that is neither 4 nor a
        // comma.
        Pattern pattern = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(18[0-9])|(16[0-9])|(17[0-9])|(19[0-9]))\\d{8}$");
        return pattern.matcher(phoneNum).matches();
    }

    /**
     * 智能排序，并按排序号分类
     */
    public static LinkedHashMap<String, List<UserBaseInfoBean>> groupUsersByInitial(List<UserBaseInfoBean> usersFull,
                                                                                    List<String> strList) {
        // strList holds the users' sort names in display order. Three passes: collect the distinct
        // sort keys in first-seen order, gather the users whose sortName equals each listed name
        // in list order, then bucket those users under their key. The result maps each key, '★'
        // for non-letters, to its users; users whose sortName is blank or absent from strList are
        // dropped.
        LinkedHashMap<String, List<UserBaseInfoBean>> map = new LinkedHashMap<>();

        // 获取排序号
        List<String> sortNames = new ArrayList<>();
        for (String string : strList) {
            if (isBlank(string)) {
                continue;
            }
            String sortName = getSortKey(string);
            if (!sortNames.contains(sortName)) {
                sortNames.add(sortName);
            }
        }

        // 先将全部数据排序 分类
        List<UserBaseInfoBean> usersTemp = new ArrayList<>();
        for (String string2 : strList) {
            for (UserBaseInfoBean userBaseInfoBean : usersFull) {
                String sortName2 = userBaseInfoBean.getSortName();
                if (isBlank(sortName2)) {
                    continue;
                }
                // This loop runs once per listed name, so a name that appears twice in strList
                // adds its users twice.
                if (string2.equals(sortName2)) {
                    usersTemp.add(userBaseInfoBean);
                }
            }
        }

        for (String sortName : sortNames) {
            List<UserBaseInfoBean> users = new ArrayList<>();
            for (UserBaseInfoBean userBaseInfoBean : usersTemp) {
                String nameStr = userBaseInfoBean.getSortName();
                if (isBlank(nameStr)) {
                    continue;
                }
                String sortKey = getSortKey(nameStr);
                if (sortName.equals(sortKey)) {
                    users.add(userBaseInfoBean);
                }
            }

            // Every key gets an entry, even one whose bucket stayed empty.
            map.put(sortName, users);
        }

        return map;
    }

    // 字符串转换成 Int
    public static int parseIntSafe(String number) {
        // Blank or non-integer text gives 0. Decimals are not accepted, so '12.5' gives 0 here,
        // while parseRoundedInt returns 13.
        if (isBlank(number)) {
            return 0;
        }
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static boolean containsEmoji(CharSequence cs) {
        if (cs == null) {
            return false;
        }
        for (int i = 0; i < cs.length(); i++) {
            char c = cs.charAt(i);
            // A surrogate char is part of a code point outside the Basic Multilingual Plane, where
            // most emoji lie. The range U+2600 to U+27BF covers the Miscellaneous Symbols and
            // Dingbats blocks; other symbols in the BMP are not flagged.
            if (Character.isHighSurrogate(c) || Character.isLowSurrogate(c) || (c >= 0x2600 && c <= 0x27BF)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据时间 降序 排序
     */
    public static List<MedicalInsuranceBean> sortInsuranceByTime(List<MedicalInsuranceBean> records) {
        // Returns null for null or empty input; otherwise sorts in place, newest time text first.
        if (records == null || records.size() < 1) {
            return null;
        }

        // 根据时间降序
        Collections.sort(records, (r1, r2) -> r2.getTime().compareTo(r1.getTime()));
        return records;
    }

    // 是否为空
    public static boolean isEmpty(String string) {
        // Same test as isBlank, so whitespace-only text also counts as empty.
        return isBlank(string);
    }

    public static boolean isBlank(String string) {
        // String.trim strips every character up to U+0020, so text made only of spaces, tabs or
        // newlines counts as blank. Many helpers here use this as their guard against null and
        // blank input.
        if (string == null || string.length() <= 0 || "".equals(string.trim())) {
            return true;
        }
        return false;
    }

    /**
     * 消息按日期排序
     */
    public static List<MessageItem> sortMessagesByDate(List<MessageItem> mes) {
        // 根据时间升序
        Collections.sort(mes, (m1, m2) -> (m1.getDate() + "").compareTo(m2.getDate() + ""));
        // Sorted oldest first, by the text form of getDate. Appending '' turns a null date into
        // the text 'null' instead of throwing.
        return mes;
    }

    /**
     * 格式到两位小数
     */
    public static String formatTwoDecimals(String number) {
        // Parses to Float, then prints exactly two decimals with at least one integer digit: '0.5'
        // gives '0.50' and '3.14159' gives '3.14'. DecimalFormat rounds half-even by default.
        // Unparseable or null input gives '0.00'.
        DecimalFormat df = new DecimalFormat("######0.00");
        try {
            return (df.format(Float.valueOf(number)));
        } catch (Exception e) {
            return "0.00";
        }
    }

    // 判断长连接的信息是否一致
    public static boolean isSameConfig(String ip, String port, String pcQrId, String token) {
        // Compares the four values held by UserSession with the arguments. equals is called on the
        // stored values, so a null argument simply counts as different.
        if (UserSession.getIp().equals(ip) && UserSession.getPort().equals(port)
                && UserSession.getPcQrId().equals(pcQrId) && UserSession.getToken().equals(token)) {
            return true;
        }
        return false;
    }

    public static LinkedList<RecentItem> sortRecentItemsDesc(LinkedList<RecentItem> itemList) {
        // 根据时间降序
        Collections.sort(itemList, (r1, r2) -> (r2.getTime() + "").compareTo(r1.getTime() + ""));
        // Times are compared as text, newest first. If they are numbers with different digit
        // counts, the order is lexicographic, so '9' sorts ahead of '10'.
        return itemList;
    }

    //元转换成分  注意：元中的数字最多两位小数
    public static String yuanToFen(String yuan) {
        String fen = "0";
        try {
            // Multiplies by 100 and rounds to the nearest fen: 12.34 * 100 is 1233.9999999999998
            // in double arithmetic, and rounding gives 1234. Unparseable or null input, and
            // amounts that round to 0, return '0'.
            int ii = (int) Math.round(Double.valueOf(yuan) * 100);
            if (ii == 0) {
                return fen;
            }
            fen = ii + "";
            return fen;
        } catch (Throwable e) {
            return fen;
        }
    }

    public static boolean isSameLongConn(LongConnBean connBean1, LongConnBean connBean2) {
        // True only when both beans are non-null and their server IP, port, org code, token and
        // user id all match.
        if (connBean1 != null && connBean2 != null && connBean1.getStrSvrIp().equals(connBean2.getStrSvrIp())
                && connBean1.getnSvrPort() == (connBean2.getnSvrPort())
                && connBean1.getStrOrgCode().equals(connBean2.getStrOrgCode())
                && connBean1.getStrToken().equals(connBean2.getStrToken())
                && connBean1.getStrUserID().equals(connBean2.getStrUserID())) {
            return true;
        }
        return false;
    }

    // 根据标题降序
    public static List<EmrOtherBean> sortEmrOtherByTitle(List<EmrOtherBean> otherBeans) {
        // Descending by title text, sorted in place.
        Collections.sort(otherBeans, (e1, e2) -> e2.getTitle().compareTo(e1.getTitle()));
        return otherBeans;
    }

    // 获取字体标签
    public static String wrapFontTag(String color, String size, String content) {
        // Builds one HTML font element with color and size in single quotes. content is inserted
        // as is, without escaping, so any markup inside it is kept.
        String result = "";
        result += String.format("<font color=\'%s\' size=\'%s\'>%s</font>", color, size, content);
        return result;
    }

    // 关键词高亮
    public static SpannableString highlightKeywords(String str, String[] keywords) {
        // Each keyword is compiled as a regular expression, so characters such as '.' or '(' act
        // as regex syntax, not literal text. Every match gets a blue foreground span and a bold
        // span with exclusive bounds. Matches from different keywords may overlap, and their spans
        // simply stack.
        SpannableString spStr = new SpannableString(str);
        int start = 0;
        int end = 0;
        for (int i = 0; i < keywords.length; i++) {
            // 将关键字编译为正则
            Pattern p = Pattern.compile(keywords[i]);
            // 在SpannableString中匹配正则
            Matcher m = p.matcher(spStr);
            while (m.find()) {
                start = m.start();    //匹配关键词的开始index
                end = m.end();    //关键词的结束index
                //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
                ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(Color.rgb(30, 144, 255));
                spStr.setSpan(colorSpan1, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // 加粗指定范围的字
                StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                spStr.setSpan(boldSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spStr;
    }

    // 根据推送时间 降序
    public static List<PCAuthorizeBean> sortPcAuthorizeByPushTime(List<PCAuthorizeBean> beans) {
        // 根据时间降序
        Collections.sort(beans, (p1, p2) -> p2.getPushMsgTime().compareTo(p1.getPushMsgTime()));
        // Descending by push time text, sorted in place.
        return beans;
    }

    // pacs 数据依照 key 排列
    public static void sortPacsMapByKey(LinkedHashMap<String, List<PACSDetailedBean>> map) {
        // Reorders the caller's map in place. The keys are sorted by pinyin, a copy of the map is
        // taken, and the map is cleared and refilled, so LinkedHashMap iteration follows the new
        // order. Each group's list is also sorted in place.
        if (map == null || map.isEmpty()) {
            return;
        }
        List<String> strList = new ArrayList<>();
        for (Map.Entry<String, List<PACSDetailedBean>> e : map.entrySet()) {
            strList.add(e.getKey());
        }
        strList = CommonUtil.sortStringsByPinyin(strList);

        // The copy has to exist before clear(), or the lists would have nowhere to be read back
        // from.
        LinkedHashMap<String, List<PACSDetailedBean>> tempMap = new LinkedHashMap<>(map);
        // 清空后按排序后的 key 重新放入
        map.clear();
        for (String string : strList) {
            List<PACSDetailedBean> detailedBeans = tempMap.get(string);
            // 组内排序后倒序
            Collections.sort(detailedBeans);
            Collections.reverse(detailedBeans);
            map.put(string, detailedBeans);
        }
    }

    // 根据消息推送时间 降序
    public static List<PushBaseBean> sortPushByTime(List<PushBaseBean> pushBaseBeans) {
        // 根据时间降序
        Collections.sort(pushBaseBeans, (p1, p2) -> p2.getPushMsgTime().compareTo(p1.getPushMsgTime()));
        // Descending by push time text, sorted in place.
        return pushBaseBeans;
    }

    // 病历根据创建时间 降序
    public static void sortMedicalRecordsByCreateTime(List<MedicalRecordBean> beans) {
        // A null or empty list is only logged; otherwise the list is sorted in place, newest
        // create time first.
        if (beans == null || beans.size() < 1) {
            LogUtils.logMessage("beans == null || beans.size() < 1");
            return;
        }
        Collections.sort(beans, (m1, m2) -> m2.getCreateTime().compareTo(m1.getCreateTime()));
    }

    /**
     * 解析会诊通知消息 格式: 会诊Id.通知码.发送者Id.接收者Ids.时间戳 转为 json
     */
    public static String noticeDataToJson(String data) {
        CustomNoticeMsgBean noticeMsgBean = null;
        try {
            // Splits on literal dots (the pattern is escaped, since a bare '.' matches any
            // character) and needs at least five fields; any extra fields are ignored.
            // 'c1.7.s1.r1.123' gives consultationId c1, noticeCode 7, senderId s1, receiveIds r1
            // and timeStamp 123. With fewer fields the bean stays null, and that null is what goes
            // to JsonUtils.toJson.
            String[] fields = data.split("\\.");
            String consultationId = fields[0];
            String noticeCode = fields[1];
            String senderId = fields[2];
            String receiveIds = fields[3];
            String timeStamp = fields[4];
            noticeMsgBean = new CustomNoticeMsgBean();
            noticeMsgBean.setConsultationId(consultationId);
            noticeMsgBean.setNoticeCode(noticeCode);
            noticeMsgBean.setSenderId(senderId);
            noticeMsgBean.setReceiveIds(receiveIds);
            noticeMsgBean.setTimeStamp(timeStamp);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logMessage("解析会诊通知消息专用：data2json：" + e.getMessage());
        }
        return JsonUtils.toJson(noticeMsgBean);
    }

    // 根据创建时间 降序
    public static List<RemoteRoundBean> sortRemoteRoundsByCreateDate(List<RemoteRoundBean> remoteRoundBeans) {
        // Descending by create date text, sorted in place.
        Collections.sort(remoteRoundBeans, (r1, r2) -> r2.getCreateDate().compareTo(r1.getCreateDate()));
        return remoteRoundBeans;
    }

    // 从给定日期到今天的天数 (含当天)  日期格式：yyyy-MM-dd
    public static String getDayCountToToday(String date) {
        // Counts both ends: today gives '1' and yesterday '2'. Both dates parse to midnight in the
        // device zone, and their millisecond difference is divided by 86,400,000 with truncation.
        // If the given date fails to parse, both values stay 0 and the result is '1'; tomorrow
        // gives '0'.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        String today = simpleDateFormat.format(new Date());
        long todayMillis = 0L;
        long startMillis = 0L;
        try {
            cal.setTime(simpleDateFormat.parse(date));
            startMillis = cal.getTimeInMillis();
            cal.setTime(simpleDateFormat.parse(today));
            todayMillis = cal.getTimeInMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "" + ((todayMillis - startMillis) / 86400000L + 1L);
    }

    // 根据历史时间 降序
    public static List<SystemMessage> sortSystemMessagesByTime(List<SystemMessage> messages) {
        // Descending by historical time text, sorted in place.
        Collections.sort(messages, (m1, m2) -> m2.getHistoricalTime().compareTo(m1.getHistoricalTime()));
        return messages;
    }

    // 两个日期相差的天数  日期格式：yyyy-MM-dd
    public static int daysBetween(String startDate, String endDate) throws ParseException {
        // Unlike getDayCountToToday it does not add one: equal dates give 0, and an end date
        // before the start gives a negative count. Parse failures reach the caller as
        // ParseException.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(simpleDateFormat.parse(startDate));
        long startMillis = cal.getTimeInMillis();
        cal.setTime(simpleDateFormat.parse(endDate));
        long endMillis = cal.getTimeInMillis();
        return Integer.parseInt(String.valueOf((endMillis - startMillis) / 86400000L));
    }

    // 字符串转换成 Float
    public static Float parseFloatObject(String value) {
        // Returns a boxed 0.0 for blank or unparseable input and logs the failure; it never
        // returns null.
        Float floatNumber = 0.0F;
        if (isBlank(value)) {
            return floatNumber;
        }
        try {
            floatNumber = Float.valueOf(value);
        } catch (Exception e) {
            LogUtils.logMessage("类型转换错误：" + value + "  异常：" + e.getMessage());
        }
        return floatNumber;
    }

    // 以拼音为 key 构建不重复的 map, 重复的 key 追加 ♥ 与下标
    public static LinkedHashMap<String, String> buildUniqueKeyMap(List<String> strList) {
        // Keys are the pinyin of each word, and values the word itself, in input order. When a
        // pinyin key is already present, the new entry gets '♥' and its list index appended, so
        // two different words with the same pinyin at indexes 0 and 1 get the keys KEY and KEY♥1.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < strList.size(); i++) {
            if (map.containsKey(getPinyin(strList.get(i)))) {
                map.put(getPinyin(strList.get(i)) + "♥" + i, strList.get(i));
            } else {
                map.put(getPinyin(strList.get(i)), strList.get(i));
            }
        }
        return map;
    }

    // 字符串转换成四舍五入后的 int 失败返回 -1
    public static int parseRoundedInt(String number) {
        // Parses as a double and rounds with Math.round, so '2.5' gives 3, '-2.5' gives -2 and
        // '15' gives 15. Blank or unparseable input gives -1, which matches no case in the code
        // tables that call this.
        if (isBlank(number)) {
            return -1;
        }
        long rounded;
        try {
            rounded = Math.round(Double.valueOf(number).doubleValue());
        } catch (Exception e) {
            LogUtils.logMessage("类型转换错误：" + number + "  异常：" + e.getMessage());
            return -1;
        }
        return (int) rounded;
    }

    // 读取 assets 中的文本文件
    public static String readAssetText(String fileName) {
        // Opens the asset through the application's AssetManager and reads it into a buffer sized
        // by available(). Each chunk is decoded as UTF-8 and appended until read returns -1. An
        // IOException gives ''.
        try {
            StringBuilder builder = new StringBuilder();
            InputStream inputStream = CCPApplication.getInstance().getAssets().open(fileName);
            byte[] buffer = new byte[inputStream.available()];
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                builder.append(new String(buffer, 0, read, StandardCharsets.UTF_8));
            }
            inputStream.close();
            return builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    // 字符串转换成 Long
    public static Long parseLongSafe(String number) {
        // Returns a boxed 0 for blank or unparseable input; decimals such as '1.5' fail and also
        // give 0.
        Long longNumber = 0L;
        if (isBlank(number)) {
            return longNumber;
        }
        try {
            longNumber = Long.valueOf(number);
        } catch (Exception e) {
            LogUtils.logMessage("类型转换错误：" + number + "  异常：" + e.getMessage());
        }
        return longNumber;
    }

    // 音视频邀请的提示文字
    public static String buildVideoInviteHtml() {
        // Joins four 14px font tags. The first has empty content; the second and fourth are white
        // text around the third, 点击加入, in #00AAEE.
        return wrapFontTag("#FFFFFF", "14px", "")
                + wrapFontTag("#FFFFFF", "14px", "未接听音视频邀请，或者视频交流过程中掉线，可以")
                + wrapFontTag("#00AAEE", "14px", "点击加入")
                + wrapFontTag("#FFFFFF", "14px", "加入音视频交流。(本链接于次日凌晨四点失效)");
    }

    // 拼接字符串 跳过 null
    public static String concatNonNull(String... parts) {
        // Skips null parts and treats a null array as no parts, so concatNonNull(null, "a") gives
        // 'a' and a call with no arguments gives ''.
        StringBuilder builder = new StringBuilder();
        if (parts != null) {
            for (String part : parts) {
                if (part != null) {
                    builder.append(part);
                }
            }
        }
        return builder.toString();
    }

    public static boolean isFeatureEnabled() {
        // A constant, so any check on it always passes.
        return true;
    }

    /**
     * 字符串 base64 编码
     */
    public static String base64EncodeUtf8(String text) {
        // Null is treated as empty input and yields ''. NO_WRAP keeps the output on one line with
        // no line breaks.
        byte[] passwd = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        return new String(Base64.encode(passwd, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    /**
     * Compares the selected label with five string resources and returns that span in
     * milliseconds, or 0 for any other label. The trailing L makes the last multiplication long:
     * 30 days is 2,592,000,000 ms, above Integer.MAX_VALUE; 7 days is 604,800,000 ms.
     */
    public static long getSelectedDurationMillis(String type) {
        long range = 0;
        if (CommonUtil.getStringRes(R.string.select_thirty_days).equals(type)) {
            range = 30 * 24 * 60 * 60 * 1000L;
        } else if (CommonUtil.getStringRes(R.string.select_seven_days).equals(type)) {
            range = 7 * 24 * 60 * 60 * 1000L;
        } else if (CommonUtil.getStringRes(R.string.select_72_hours).equals(type)) {
            range = 72 * 60 * 60 * 1000L;
        } else if (CommonUtil.getStringRes(R.string.select_48_hours).equals(type)) {
            range = 48 * 60 * 60 * 1000L;
        } else if (CommonUtil.getStringRes(R.string.select_24_hours).equals(type)) {
            range = 24 * 60 * 60 * 1000L;
        }
        return range;
    }

    public static String appendBedSuffix(String str) {
        // Appends the bed-name resource text once. Text that already contains it, blank text and
        // null are returned unchanged.
        if (!CommonUtil.isBlank(str) && !str.contains(CommonUtil.getStringRes(R.string.patient_bed_name))) {
            str += CommonUtil.getStringRes(R.string.patient_bed_name);
        }
        return str;
    }

    public static String formatDateTimeGmt8(Date date) {
        if (date == null) {
            return "";
        }
        // Formats like getCurrentDateTime, but for the given date; a null date gives ''.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 设置为中国时区
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String curTimeGMT = simpleDateFormat.format(date);
        if (CommonUtil.isBlank(curTimeGMT)) {
            return "";
        }
        return curTimeGMT;
    }

    // 分析身份证信息
    public static Map<String, String> parseIdCard(String idCard) {
        // The result always carries birthday, age and sex as '' when the input is blank, or when
        // its length is neither 15 nor 18.
        String birthday = "";
        String sex = "";
        String age = "";
        if (isBlank(idCard)) {

            LogUtils.logMessage("解析的身份证信息 为空，直接返回空map!!!");

            Map<String, String> handledMap = new HashMap<>(3);
            handledMap.put("birthday", birthday);
            handledMap.put("age", age);
            handledMap.put("sex", sex);

            return handledMap;
        }

        // 当前系统时间
        Calendar cal = Calendar.getInstance();
        int curYear = cal.get(Calendar.YEAR);

        boolean isIdCard = true;
        // 验证身份证号前十七位为数字
        if (idCard.toCharArray().length == 15) {
            for (char ch : idCard.toCharArray()) {
                if (isIdCard) {
                    isIdCard = (Character.isDigit(ch)) ? true : false;
                } else {
                    return new HashMap<>();
                }
            }
        } else if (idCard.toCharArray().length == 18) {
            for (int i = 0; i < idCard.toCharArray().length - 1; i++) {
                if (isIdCard) {
                    isIdCard = (Character.isDigit(idCard.toCharArray()[i])) ? true : false;
                } else {
                    return new HashMap<>();
                }
            }
        }

        if (isIdCard && idCard.length() == 15) {
            // A 15-digit number has a two-digit year at indexes 6–7, prefixed here with 19,
            // followed by month and day. Sex comes from the parity of the last three digits; odd
            // gives 男.
            birthday = "19" + idCard.substring(6, 8) + "-" + idCard.substring(8, 10) + "-" + idCard.substring(10, 12);
            if (Integer.parseInt(idCard.substring(idCard.length() - 3)) % 2 != 0) {
                sex = "男";
            } else {
                sex = "女";
            }
            // Age is the current year minus the birth year, whether or not the birthday has passed
            // this year.
            age = (curYear - Integer.parseInt("19" + idCard.substring(6, 8))) + "";
        } else if (isIdCard && idCard.length() == 18) {
            // An 18-digit number has a four-digit year at indexes 6–9 and month and day at 10–13.
            // Sex comes from the parity of the three digits before the final character; for
            // example 123 is odd and gives 男.
            birthday = idCard.substring(6, 10) + "-" + idCard.substring(10, 12) + "-" + idCard.substring(12, 14);
            if (Integer.parseInt(idCard.substring(idCard.length() - 4, idCard.length() - 1)) % 2 != 0) {
                sex = "男";
            } else {
                sex = "女";
            }
            age = (curYear - Integer.parseInt(idCard.substring(6, 10))) + "";
        }

        Map<String, String> handledMap = new HashMap<>(3);
        handledMap.put("birthday", birthday);
        handledMap.put("age", age);
        handledMap.put("sex", sex);

        return handledMap;
    }

    // 格式化时间              格式：yyyy-MM-dd HH:mm
    public static String formatDateMinute(Date date) {
        // Formats to the minute in the fixed GMT+08 zone; a null date gives ''.
        if (date == null) {
            return "";
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08")); // 设置为中国时区
        String curTimeGMT = simpleDateFormat.format(date);
        if (isBlank(curTimeGMT)) {
            return "";
        }
        return curTimeGMT;
    }

    // 加载 会诊草稿
    public static void loadConsultationDraft(String consultationId, EditText editOpinion) {
        // Builds the same key as saveConsultationDraft and fills the field only when a non-blank
        // draft is stored, then moves the cursor past its last character; otherwise the field is
        // left as it is.
        if (isBlank(consultationId)) {
            LogUtils.logMessage("getConsultationDraft ---- StringUtil.StringisEmpty(consultationId)");
            return;
        }
        if (editOpinion == null) {
            LogUtils.logMessage("getConsultationDraft ---- editOpinion == null");
            return;
        }
        consultationId = consultationId + UserSession.getUserId();
        SharedPreferences sharedPreferences = CCPApplication.getInstance().getSharedPreferences("consultation_opinion_draft", Context.MODE_PRIVATE);
        String consultationDraft = sharedPreferences.getString(consultationId, "");

        if (!isBlank(consultationDraft)) {
            LogUtils.logMessage("获取 getConsultationDraft ----" + consultationDraft);
            UiUtils.setEditText(editOpinion, consultationDraft);
            editOpinion.setSelection(consultationDraft.length());
        }
    }

    // The names other callers use for the methods above.

    public static String getString(int id) {
        return getStringRes(id);
    }

    public static String concat(String... parts) {
        return concatNonNull(parts);
    }

    public static String joinStrings(String... parts) {
        return concatNonNull(parts);
    }

    /** 医院数据账号密码按登录时保存的形式（MD5）比较 */
    public static String convertPassword(String password) {
        return md5Hex(password);
    }

    /** 数据账号签名：md5("账号;令牌;") */
    public static String encode(String text) {
        return md5Hex(text);
    }

    public static String encodeToken(String text) {
        return md5Hex(text);
    }

    public static String formatPosition(String titleCode) {
        // Same title table as getDoctorTitle, including the rounding of decimal codes.
        return getDoctorTitle(titleCode);
    }

    public static String formatTime(String time) {
        // Delegates to extractDatePart, not normalizeDate, so input without a space comes back
        // unchanged.
        return extractDatePart(time);
    }

    public static void handleScanResult(Context context, Intent data) {
        // Behaves like handleSmartInputScanClose, including the early return when the bean extra
        // is missing.
        handleSmartInputScanClose(context, data);
    }

    public static void forwardScanResult(Context context, Intent data) {
        // A smart-input scan (its smartInputInfoBean) is handleScanResult's; only another goes to the smart note.
        if (data == null || data.getSerializableExtra("smartInputInfoBean") == null) {
            // A null Intent also ends up here; saveSmartNoteInfo then logs and returns without
            // starting anything.
            handleSmartNoteResult(context, data);
        }
    }

    public static String getAvMessageText() {
        return buildVideoInviteHtml();
    }

    public static String getDaysSince(String date) {
        return getDayCountToToday(date);
    }

    public static String[] getSmartInputInfo() {
        return getSmartInputLoginInfo();
    }

    /** 今天，yyyy-MM-dd */
    public static String getTodayString() {
        return formatDateOffset(new Date(), 0);
    }

    public static boolean isPhoneNumber(String phone) {
        return isMobileNumber(phone);
    }

    public static Map<String, String> parseIdNumber(String idCard) {
        return parseIdCard(idCard);
    }

    public static int parseInt(String number) {
        // An integer-only parse with 0 as fallback, not the rounding parse of parseRoundedInt.
        return parseIntSafe(number);
    }

    public static String parseNoticeContent(String data) {
        return noticeDataToJson(data);
    }

    /** 下单接口返回的报文，转义字符还原 */
    public static String parseResponse(String response) {
        return unescapeHtml(response);
    }

    public static String readAsset(String fileName) {
        return readAssetText(fileName);
    }

    public static List<EmrListBean> sortEmrList(List<EmrListBean> beans) {
        return sortEmrListByCreateTime(beans);
    }

    public static List<EMRGroup> sortGroups(List<EMRGroup> groups) {
        return sortEmrGroups(groups);
    }

    public static List<SystemMessage> sortSystemMessages(List<SystemMessage> messages) {
        return sortSystemMessagesByTime(messages);
    }

    public static String toImageUrl(String url) {
        // Delegates to toFullImageUrl, so relative paths outside the listed folders stay relative.
        return toFullImageUrl(url);
    }
}
