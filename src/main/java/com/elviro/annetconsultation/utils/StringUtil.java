/*
 * Older string helper names, most forwarding to CommonUtil, DateUtils or commons-lang StringUtils.
 * trimBlackStr, amountUnitConversionF2Y, toTimeString and getDicomViewDirection do their own work
 * here. Some sort methods return the very list they were given after CommonUtil has worked on it.
 * The others return whatever CommonUtil returns.
 */
package com.elviro.annetconsultation.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import com.elviro.annetconsultation.bean.CriticalValueBean;
import com.elviro.annetconsultation.bean.EmrDailyVisitBean;
import com.elviro.annetconsultation.bean.EmrOtherBean;
import com.elviro.annetconsultation.bean.LisTimeBean;
import com.elviro.annetconsultation.bean.MedicalInsuranceBean;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.bean.PCAuthorizeBean;
import com.elviro.annetconsultation.bean.PacsSummaryBean;
import com.elviro.annetconsultation.bean.PushBaseBean;
import com.elviro.annetconsultation.bean.RecentItem;
import com.elviro.annetconsultation.bean.image.Node;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.DateUtils;
import com.tencent.imsdk.TIMConversation;

import org.apache.commons.lang3.StringUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 旧版调用处的字符串工具名称，各方法交给 {@link CommonUtil} 中做同一件事的方法。
 */
public class StringUtil {

    // ---- 判空、转换 ----

    /** 为空、空串或只有空白 */
    public static boolean StringisEmpty(String str) {
        return CommonUtil.isBlank(str);
    }

    /**
     * StringToInt and str2Int make the same call to parseIntSafe.
     */
    public static int StringToInt(String str) {
        return CommonUtil.parseIntSafe(str);
    }

    public static int str2Int(String str) {
        return CommonUtil.parseIntSafe(str);
    }

    public static float StringToFloat(String str) {
        return CommonUtil.parseFloatSafe(str);
    }

    /**
     * Passes back the boxed Long from parseLongSafe without unboxing it, so no unboxing happens at
     * this point.
     */
    public static Long str2Long(String str) {
        return CommonUtil.parseLongSafe(str);
    }

    public static boolean isNumeric(String str) {
        return CommonUtil.isDigitsOnly(str);
    }

    public static boolean isChinese(String str) {
        return CommonUtil.startsWithChinese(str);
    }

    /** 去掉全部空白 */
    public static String trimBlackStr(String str) {
        // Every whitespace match is removed wherever it appears, so " a b\n" becomes "ab". Null
        // gives an empty string rather than null.
        return str == null ? "" : str.replaceAll("\\s", "");
    }

    public static String stringStitching(String... parts) {
        return CommonUtil.concatNonNull(parts);
    }

    public static String[] substringsBetween(String str, String open, String close) {
        // The one method here that uses commons-lang StringUtils rather than CommonUtil.
        return StringUtils.substringsBetween(str, open, close);
    }

    /** 接口返回中的转义字符还原 */
    public static String xmlFilter(String str) {
        return CommonUtil.unescapeHtml(str);
    }

    public static String annetFont(String color, String size, String content) {
        return CommonUtil.wrapFontTag(color, size, content);
    }

    public static String getMD5(String str) {
        return CommonUtil.md5Hex(str);
    }

    public static String getBase64(String str) {
        return CommonUtil.base64EncodeUtf8(str);
    }

    public static String data2json(String data) {
        return CommonUtil.noticeDataToJson(data);
    }

    public static String parseImageUrl(String url) {
        return CommonUtil.toFullImageUrl(url);
    }

    // ---- 资源、应用信息 ----

    public static String getResourcesStr(int id) {
        return CommonUtil.getStringRes(id);
    }

    public static String getErrorInfo(int errorCode) {
        return CommonUtil.getErrorMessage(errorCode);
    }

    public static String getVersionName(Context context) {
        return CommonUtil.getVersionName(context);
    }

    public static String getVersionCode(Context context) {
        return CommonUtil.getVersionCodeString(context);
    }

    public static int getVersionCodeInt(Activity activity) {
        return CommonUtil.getVersionCode(activity);
    }

    public static String getStrUniqueID() {
        return CommonUtil.getUniqueUserId();
    }

    public static String getAssertStr(String fileName) {
        return CommonUtil.readAssetText(fileName);
    }

    public static String getAvMsgTip() {
        return CommonUtil.buildVideoInviteHtml();
    }

    public static String getOffice(String role) {
        return CommonUtil.getProfessionName(role);
    }

    public static Map<String, String> getBirAgeSex(String idNumber) {
        return CommonUtil.parseIdCard(idNumber);
    }

    public static int getProgress(long current, long total) {
        return CommonUtil.calcPercent(current, total);
    }

    // ---- 金额 ----

    public static String penny2Yuan(Integer cents) {
        // The Integer and String overloads each go to the CommonUtil.formatCentsToYuan that takes
        // the same argument type.
        return CommonUtil.formatCentsToYuan(cents);
    }

    public static String penny2Yuan(String cents) {
        return CommonUtil.formatCentsToYuan(cents);
    }

    /** 分转元，两位小数；无法识别时原样返回 */
    public static String amountUnitConversionF2Y(String fen) {
        try {
            // BigDecimal keeps the division exact before rounding to two places with HALF_UP:
            // "12345" gives 123.45, "5" gives 0.05, and "12.5" gives 0.125, then 0.13.
            // toPlainString keeps the result out of exponent form.
            return new BigDecimal(fen.trim()).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP).toPlainString();
        } catch (Exception e) {
            // Null input fails at trim and non-numeric text fails in BigDecimal. Both land here
            // and are returned unchanged, so null stays null.
            return fen;
        }
    }

    // ---- 日期 ----

    public static String dateFromTodays(String date) {
        return CommonUtil.getDayCountToToday(date);
    }

    public static String toTimeString(Date date) {
        // A null Date gives an empty string and never reaches DateUtils.
        return date == null ? "" : DateUtils.format(date, "yyyy-MM-dd HH:mm");
    }

    public static String Str2FormatStr(String time) {
        return DateUtils.formatDate(time, "yyyy-MM-dd HH:mm");
    }

    public static Date String2DateNew(String time) {
        return DateUtils.parse(time);
    }

    // ---- 影像 ----

    /**
     * 影像四周的方位标记：左、上、右、下（可有第五个），由PatientPosition文本按分隔符拆开；空文本为null
     */
    public static String[] getDicomViewDirection(String position) {
        // Null or blank text gives null, not an empty array, so callers must check for null before
        // indexing.
        if (position == null || position.trim().isEmpty()) {
            return null;
        }
        // Splits on a comma, semicolon, pipe or backslash, taking any spaces around it: "L ,
        // A;R|P" gives L, A, R, P. The trim keeps outer spaces out of the first and last pieces.
        // split drops trailing empty pieces, so "L,A," gives two items.
        return position.trim().split("\\s*[,;|\\\\]\\s*");
    }

    // ---- 会话 ----

    /** 会话ID对应的会话类型 */
    public static int getConversationById(String sessionId) {
        return CommonUtil.getSessionType(sessionId);
    }

    public static int getConversationType(TIMConversation conversation) {
        return CommonUtil.getImSessionType(conversation);
    }

    // ---- 本地保存的输入 ----

    public static List<String> getICDHistory() {
        return CommonUtil.getIcd10History();
    }

    public static void saveICD10History(String historyJson) {
        CommonUtil.saveIcd10History(historyJson);
    }

    /**
     * Drafts are keyed by consultation id. The matching getConsultationDraft writes the stored
     * text straight into an EditText instead of returning it.
     */
    public static void saveConsultationDraft(String consultationId, String draft) {
        CommonUtil.saveConsultationDraft(consultationId, draft);
    }

    public static void getConsultationDraft(String consultationId, EditText editText) {
        CommonUtil.loadConsultationDraft(consultationId, editText);
    }

    /**
     * saveLoginInfoSP and saveSmartInputLoginInfoSP go to two different CommonUtil methods.
     * getSmartNoteInfo reads through getSmartNoteLoginInfo, the counterpart of the call made here.
     */
    public static void saveLoginInfoSP(String ip, String port, String uuid) {
        CommonUtil.saveSmartNoteLoginInfo(ip, port, uuid);
    }

    public static void saveSmartInputLoginInfoSP(String ip, String port, String pcQrId) {
        CommonUtil.saveSmartInputLoginInfo(ip, port, pcQrId);
    }

    public static String[] getSmartNoteInfo() {
        return CommonUtil.getSmartNoteLoginInfo();
    }

    // ---- 排序 ----

    public static LinkedHashMap<String, String> getAllPinyin(List<String> list) {
        return CommonUtil.buildUniqueKeyMap(list);
    }

    public static List<String> sortListByStr(List<String> list) {
        return CommonUtil.sortStringsByPinyin(list);
    }

    public static List<Integer> sortByIndex(List<Integer> list) {
        // Returns the same list object it was given, after CommonUtil.sortIntegers has run on it;
        // no new list is made here. sortAIImageByIndex and sortRecordBean follow the same pattern.
        CommonUtil.sortIntegers(list);
        return list;
    }

    public static List<Node> sortAIImageByIndex(List<Node> nodes) {
        CommonUtil.sortNodesBySliceIndex(nodes);
        return nodes;
    }

    public static List<MedicalRecordBean> sortRecordBean(List<MedicalRecordBean> beans) {
        CommonUtil.sortMedicalRecordsByCreateTime(beans);
        return beans;
    }

    /**
     * Unlike sortByIndex, this and the sorts below return whatever CommonUtil returns, which need
     * not be the list passed in.
     */
    public static List<EmrDailyVisitBean> sortBeanByDate(List<EmrDailyVisitBean> beans) {
        return CommonUtil.sortDailyVisitByTitle(beans);
    }

    public static List<EmrOtherBean> sortOtherBeanByDate(List<EmrOtherBean> beans) {
        return CommonUtil.sortEmrOtherByTitle(beans);
    }

    public static List<PacsSummaryBean> sortImageBeanByTime(List<PacsSummaryBean> beans) {
        return CommonUtil.sortPacsByReportTime(beans);
    }

    public static List<LisTimeBean> sortLisBeanByDate(List<LisTimeBean> beans) {
        return CommonUtil.sortLisTimeByReportTime(beans);
    }

    public static List<CriticalValueBean> sortCriticalBeanByDate(List<CriticalValueBean> beans) {
        return CommonUtil.sortCriticalValues(beans);
    }

    public static List<MedicalInsuranceBean> sortMedicalBeanByDate(List<MedicalInsuranceBean> beans) {
        return CommonUtil.sortInsuranceByTime(beans);
    }

    public static List<PCAuthorizeBean> sortPCAuthorizeBeanByDate(List<PCAuthorizeBean> beans) {
        return CommonUtil.sortPcAuthorizeByPushTime(beans);
    }

    public static List<PushBaseBean> sortPushBaseBeanByDate(List<PushBaseBean> beans) {
        return CommonUtil.sortPushByTime(beans);
    }

    /**
     * The LinkedList type is kept through the call, so callers keep the list operations of
     * LinkedList.
     */
    public static LinkedList<RecentItem> sortNewsByDate(LinkedList<RecentItem> items) {
        return CommonUtil.sortRecentItemsDesc(items);
    }
}
