package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in server (see StandInServer): the money endpoints. Bank cards, the pay password and
 * its SMS code, the gesture pattern, the doctor's bills by month and by day, patients' refund requests and the
 * online-service hours. Seed: seed/money.json (bankCards, bills, refunds); the wallet balance (users.balance,
 * answered by SignInHandler's checkBalances) and serveTimeSettings are signin.json's. Money in bills and refunds
 * is in fen (cents); users.balance is in yuan.
 */
final class MoneyHandler implements StandInServer.Part {

    /** What a "bills" row holds besides the fields of the app's DoctorBill. */
    private static final String[] BILL_PRIVATE = {"doctorId"};

    @Override
    public void routes(StandInServer.Router r) {
        // app server
        r.post("/{v}/users/getBankCards", this::bankCards);
        r.post("/{v}/users/addBankCard", this::addBankCard);
        r.post("/{v}/users/deleteBankCard", this::deleteBankCard);
        r.post("/{v}/users/setPayPassword", this::setPayPassword);
        r.post("/{v}/users/gesture/save", this::saveGesture);
        r.soap("UserWebService", "getPhoneCode", this::phoneCode);
        // statistics (api host)
        r.post("/doctorStatistics/monthlyBills", this::monthlyBills);
        r.post("/doctorStatistics/monthsBills", this::monthBills);
        r.post("/doctor/setServeTimeSetting/{doctorId}", this::setServeTimeSetting);
        // hospital server
        r.post("/order/refund/apply/page", this::refundPage);
        r.post("/order/refund/apply/handle", this::handleRefund);
    }

    // ---- app server ------------------------------------------------------------------------------------

    /** {userId} -> the signed-in user's cards [{cardNumber, cardOrg, cardType, cardOwner}]. */
    private Object bankCards(Call c) {
        String userId = c.requireUser();
        JsonArray cards = new JsonArray();
        for (JsonObject card : c.store().findAll("bankCards", "userId", userId)) {
            JsonObject out = copy(card);
            out.remove("userId");
            cards.add(out);
        }
        return Call.ok(cards);
    }

    /** {userId, cardNumber, cardType, cardOrg, cardOwner} -> a new card of the signed-in user. */
    private Object addBankCard(Call c) throws Exception {
        String userId = c.requireUser();
        String number = c.param("cardNumber");
        String org = c.param("cardOrg");
        String owner = c.param("cardOwner");
        if (blank(owner) || blank(org) || blank(number)) return Call.fail("持卡人、银行名称和卡号不能为空");
        if (!number.matches("\\d{16,19}")) return Call.fail("银行卡号位数错误，请输入正确的银行卡号");
        synchronized (c.store()) {
            for (JsonObject card : c.store().findAll("bankCards", "userId", userId)) {
                if (number.equals(Store.text(card, "cardNumber"))) return Call.fail("该银行卡已添加");
            }
            JsonObject card = new JsonObject();
            card.addProperty("userId", userId);
            card.addProperty("cardNumber", number);
            card.addProperty("cardOrg", org);
            card.addProperty("cardOwner", owner);
            card.addProperty("cardType", c.param("cardType") == null ? "1" : c.param("cardType"));
            c.store().insert("bankCards", card);
        }
        return Call.ok(null);
    }

    /** {userId, cardNumber} -> the signed-in user's card removed. */
    private Object deleteBankCard(Call c) throws Exception {
        String userId = c.requireUser();
        String number = c.param("cardNumber");
        synchronized (c.store()) {
            boolean removed = c.store().table("bankCards").removeIf(card ->
                    userId.equals(Store.text(card, "userId")) && number != null && number.equals(Store.text(card, "cardNumber")));
            if (!removed) return Call.fail("银行卡不存在");
        }
        return Call.ok(null);
    }

    /** {userId, payPassword: MD5 of the 6 digits} -> kept for the signed-in user (checkBalances then says "1"). */
    private Object setPayPassword(Call c) throws Exception {
        String userId = c.requireUser();
        String payPassword = c.param("payPassword");
        if (blank(payPassword)) return Call.fail("支付密码不能为空");
        JsonObject user = c.store().find("users", "userId", userId);
        if (user == null) return Call.fail("用户不存在");
        synchronized (c.store()) {
            user.addProperty("payPassword", payPassword.toUpperCase(java.util.Locale.US));
        }
        return Call.ok(null);
    }

    /** {userId, phone, gesture: the cells 0-8 in drawing order, createTime} -> the signed-in user's pattern. */
    private Object saveGesture(Call c) throws Exception {
        String userId = c.requireUser();
        String gesture = c.param("gesture");
        if (gesture == null || !gesture.matches("[0-8]+")) return Call.fail("手势密码格式错误");
        synchronized (c.store()) {
            c.store().delete("gestures", "userId", userId);
            JsonObject row = new JsonObject();
            row.addProperty("userId", userId);
            row.addProperty("phone", c.param("phone"));
            row.addProperty("gesture", gesture);
            row.addProperty("createTime", c.param("createTime"));
            c.store().insert("gestures", row);
        }
        return Call.ok(null);
    }

    /**
     * The user web service's getPhoneCode(phoneNumber): sends (here: stores, and logs) a 6-digit code and, as
     * that service does, answers it too: {statusCode: "0", data: "{\"securityCode\": ...}"}.
     */
    private Object phoneCode(Call c) throws Exception {
        String phone = c.param("phoneNumber");
        JsonObject out = new JsonObject();
        if (phone == null || !phone.matches("1\\d{10}")) {
            out.addProperty("statusCode", "2001");
            out.addProperty("data", "");
            return out;
        }
        JsonObject data = new JsonObject();
        data.addProperty("phoneNumber", phone);
        data.addProperty("securityCode", c.store().codes.issue(phone));
        out.addProperty("statusCode", "0");
        out.addProperty("data", data.toString());
        return out;
    }

    // ---- statistics --------------------------------------------------------------------------------------

    /**
     * {doctorId, number: page from 0, size} -> {balance, totalMoney, doctorMonthBillList: [{year, month, orderNumber,
     * totalMoney}]}, newest month first; balance is the wallet's, totalMoney all income less refunds (fen).
     */
    private Object monthlyBills(Call c) throws Exception {
        String doctorId = c.param("doctorId");
        if (blank(doctorId)) return Call.refuse(1, "医生ID为空");
        List<JsonObject> bills = billsOf(c.store(), doctorId, null);
        Map<String, JsonObject> months = new LinkedHashMap<>();
        for (JsonObject bill : bills) {
            String key = Store.text(bill, "createTime").substring(0, 7);
            JsonObject month = months.get(key);
            if (month == null) {
                month = new JsonObject();
                month.addProperty("year", Integer.parseInt(key.substring(0, 4)));
                month.addProperty("month", Integer.parseInt(key.substring(5, 7)));
                month.addProperty("orderNumber", 0);
                month.addProperty("totalMoney", 0);
                months.put(key, month);
            }
            month.addProperty("orderNumber", month.get("orderNumber").getAsInt() + 1);
            month.addProperty("totalMoney", month.get("totalMoney").getAsInt() + signed(bill));
        }
        JsonObject data = new JsonObject();
        data.addProperty("balance", balanceOf(c.store(), doctorId));
        data.addProperty("totalMoney", total(bills));
        data.add("doctorMonthBillList", page(new ArrayList<>(months.values()), c));
        return Call.done(data);
    }

    /**
     * {doctorId, year, month, number, size} -> that month's bills, newest first, one page of them grouped by day:
     * {balance, totalMoney: the month's, doctorBillMap: {"yyyy-MM-dd": [DoctorBill]}}.
     */
    private Object monthBills(Call c) throws Exception {
        String doctorId = c.param("doctorId");
        String year = c.param("year");
        String month = c.param("month");
        if (blank(doctorId) || blank(year) || blank(month)) return Call.refuse(1, "医生ID和月份不能为空");
        String prefix = String.format("%04d-%02d", Integer.parseInt(year), Integer.parseInt(month));
        List<JsonObject> bills = billsOf(c.store(), doctorId, prefix);
        JsonObject byDay = new JsonObject();
        for (JsonElement e : page(bills, c)) {
            JsonObject bill = e.getAsJsonObject();
            String day = Store.text(bill, "createTime").substring(0, 10);
            if (!byDay.has(day)) byDay.add(day, new JsonArray());
            JsonObject out = copy(bill);
            for (String key : BILL_PRIVATE) out.remove(key);
            byDay.getAsJsonArray(day).add(out);
        }
        JsonObject data = new JsonObject();
        data.addProperty("balance", balanceOf(c.store(), doctorId));
        data.addProperty("totalMoney", total(bills));
        data.add("doctorBillMap", byDay);
        return Call.done(data);
    }

    /**
     * The body is the app's DoctorServeTimeSetting (doctorOpenServe, serveTimeList [{startTime, endTime}], appNewsDnd,
     * dndStartTime, dndEndTime) -> kept for the doctor and answered as stored (getServeTimeSetting reads it).
     */
    private Object setServeTimeSetting(Call c) throws Exception {
        String doctorId = c.path("doctorId");
        JsonObject body = c.json();
        JsonArray slots = new JsonArray();
        JsonArray sent = body.has("serveTimeList") && body.get("serveTimeList").isJsonArray()
                ? body.getAsJsonArray("serveTimeList") : new JsonArray();
        for (JsonElement e : sent) {
            String start = Store.text(e.getAsJsonObject(), "startTime");
            String end = Store.text(e.getAsJsonObject(), "endTime");
            if (!isTime(start) || !isTime(end) || start.compareTo(end) >= 0) return Call.refuse(1, "服务时间段不正确");
            JsonObject slot = new JsonObject();
            slot.addProperty("orderNum", slots.size() + 1);
            slot.addProperty("startTime", start);
            slot.addProperty("endTime", end);
            slots.add(slot);
        }
        synchronized (c.store()) {
            JsonObject setting = c.store().find("serveTimeSettings", "doctorId", doctorId);
            if (setting == null) {
                if (c.store().find("doctors", "doctorId", doctorId) == null) return Call.refuse(1, "医生不存在");
                setting = new JsonObject();
                setting.addProperty("doctorId", doctorId);
                c.store().insert("serveTimeSettings", setting);
            }
            setting.addProperty("doctorOpenServe", body.has("doctorOpenServe") && body.get("doctorOpenServe").getAsBoolean());
            setting.addProperty("appNewsDnd", body.has("appNewsDnd") && body.get("appNewsDnd").getAsBoolean());
            String dndStart = Store.text(body, "dndStartTime");
            String dndEnd = Store.text(body, "dndEndTime");
            setting.addProperty("dndStartTime", dndStart == null ? "" : dndStart);
            setting.addProperty("dndEndTime", dndEnd == null ? "" : dndEnd);
            setting.add("serveTimeList", slots);
            return Call.done(copy(setting));
        }
    }

    // ---- hospital server -----------------------------------------------------------------------------------

    /** {doctorId, number, size} -> {content: [RefundInfo {apply, order, patient}], totalElements}, newest first. */
    private Object refundPage(Call c) throws Exception {
        String doctorId = c.param("doctorId");
        if (blank(doctorId)) return Call.refuse(1, "医生ID为空");
        List<JsonObject> refunds = new ArrayList<>();
        synchronized (c.store()) {
            for (JsonObject refund : c.store().table("refunds")) {
                if (doctorId.equals(Store.text(refund.getAsJsonObject("apply"), "doctorId"))) refunds.add(copy(refund));
            }
        }
        refunds.sort(Comparator.comparing((JsonObject r) -> Store.text(r.getAsJsonObject("apply"), "createTime")).reversed());
        JsonObject data = new JsonObject();
        data.add("content", page(refunds, c));
        data.addProperty("totalElements", refunds.size());
        return Call.done(data);
    }

    /**
     * {id, state: 20 approve | 30 reject, opExplain: the reason, needed to reject} -> the request handled. Only a
     * request waiting for review (state 10) can be; an approval refunds the order and books the refund against the
     * doctor (an outgoing bill, the wallet balance less the money).
     */
    private Object handleRefund(Call c) throws Exception {
        String id = c.param("id");
        String state = c.param("state");
        String explain = c.param("opExplain");
        if (!"20".equals(state) && !"30".equals(state)) return Call.refuse(1, "处理状态不正确");
        if ("30".equals(state) && blank(explain)) return Call.refuse(1, "驳回理由不能为空");
        synchronized (c.store()) {
            JsonObject refund = null;
            for (JsonObject r : c.store().table("refunds")) {
                if (id != null && id.equals(Store.text(r.getAsJsonObject("apply"), "id"))) refund = r;
            }
            if (refund == null) return Call.refuse(1, "退款申请不存在");
            JsonObject apply = refund.getAsJsonObject("apply");
            if (!"10".equals(Store.text(apply, "state"))) return Call.refuse(1, "该退款申请已处理");
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            apply.addProperty("state", Integer.parseInt(state));
            apply.addProperty("opExplain", explain);
            apply.addProperty("doctorHandle", true);
            if ("20".equals(state)) {
                int money = apply.get("money").getAsInt();
                JsonObject order = refund.getAsJsonObject("order");
                if (order != null) {
                    order.addProperty("refundMoney", money);
                    order.addProperty("refundTime", now);
                }
                String doctorId = Store.text(apply, "doctorId");
                JsonObject bill = new JsonObject();
                bill.addProperty("doctorId", doctorId);
                bill.addProperty("createTime", now);
                bill.addProperty("department", Store.text(apply, "department"));
                bill.addProperty("money", money);
                bill.addProperty("billWay", 1);
                bill.addProperty("patientCardName", order == null ? Store.text(apply, "name") : Store.text(order, "patientCardName"));
                c.store().insert("bills", bill);
                JsonObject user = userOf(c.store(), doctorId);
                if (user != null) {
                    BigDecimal balance = new BigDecimal(Store.text(user, "balance") == null ? "0" : Store.text(user, "balance"));
                    user.addProperty("balance", balance.subtract(BigDecimal.valueOf(money, 2)).setScale(2).toPlainString());
                }
            }
        }
        return Call.done(null);
    }

    // ---- shared --------------------------------------------------------------------------------------------

    /** The doctor's bills (of the month "yyyy-MM" when given), newest first. */
    private static List<JsonObject> billsOf(Store store, String doctorId, String monthPrefix) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (store) {
            for (JsonObject bill : store.findAll("bills", "doctorId", doctorId)) {
                if (monthPrefix == null || Store.text(bill, "createTime").startsWith(monthPrefix)) out.add(copy(bill));
            }
        }
        out.sort(Comparator.comparing((JsonObject b) -> Store.text(b, "createTime")).reversed());
        return out;
    }

    /** A bill's money as it counts towards income: refunds (billWay 1) less. */
    private static int signed(JsonObject bill) {
        int money = bill.get("money").getAsInt();
        return "1".equals(Store.text(bill, "billWay")) ? -money : money;
    }

    private static int total(List<JsonObject> bills) {
        int sum = 0;
        for (JsonObject bill : bills) sum += signed(bill);
        return sum;
    }

    /** The user behind a doctor account. */
    private static JsonObject userOf(Store store, String doctorId) {
        JsonObject doctor = store.find("doctors", "doctorId", doctorId);
        return doctor == null ? null : store.find("users", "userId", Store.text(doctor, "userId"));
    }

    /** The doctor's wallet balance in fen. */
    private static int balanceOf(Store store, String doctorId) {
        JsonObject user = userOf(store, doctorId);
        String balance = user == null ? null : Store.text(user, "balance");
        return balance == null ? 0 : new BigDecimal(balance).movePointRight(2).intValue();
    }

    /** Rows number*size .. of the list ("number" from 0, "size" 20 unless given). */
    private static JsonArray page(List<JsonObject> rows, Call c) throws Exception {
        int number = c.param("number") == null ? 0 : (int) Double.parseDouble(c.param("number"));
        int size = c.param("size") == null ? 20 : (int) Double.parseDouble(c.param("size"));
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, number * size); i < rows.size() && i < (number + 1) * size; i++) out.add(rows.get(i));
        return out;
    }

    /** A copy of a row (the store's rows stay as they are). */
    private static JsonObject copy(JsonObject row) {
        return new JsonParser().parse(row.toString()).getAsJsonObject();
    }

    private static boolean isTime(String time) {
        return time != null && time.matches("([01]\\d|2[0-3]):[0-5]\\d");
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
