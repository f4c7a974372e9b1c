package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the stand-in server (see StandInServer): the endpoints of doctor's orders, prescriptions and diagnoses.
 * <ul>
 * <li>The hospital data service (CDS), reached through the native library's stand-in (jni.CdsLink): the
 * stored-procedure query (POST /cds/proc/{InterfaceName}, the procedure's parameters as form fields), answered in
 * the XML the app parses (&lt;root&gt;&lt;record&gt;...&lt;/record&gt;&lt;/root&gt;) from the dictionaries; the order
 * calls (POST /cds/SearchOrderDrug, GetOrderClass, GetOrderType, GetOrderFrequence, GetOrderUsage, GetDrugStore:
 * JSON; GetOrders: the patient's orders; SaveOrders, StopOrders: a code, 0 for done) and the patient's vital signs
 * (POST /cds/record/PROC_THREE_SINGLE_01; the record's orders and prescriptions are CdsHandler's).</li>
 * <li>The doctor-advice service (zl-doctor-advice): a group set's drug and item details, new diagnoses, new
 * medical orders ({"code":"0","message":"success"}).</li>
 * <li>The app server: the frequency list, the ICD-10 search and its most searched terms.</li>
 * </ul>
 * Seed: seed/orders.json (cdsDictionary: type/CODE/NAME, the item categories "1", LABSAMPLE, BODYPART;
 * orderUsages; orderFrequencies; cdsPharmacies; cdsDepartments; cdsDrugs: one row per drug and pharmacy, CDS field
 * names; cdsNonDrugs; orderClasses, orderTypes; orderGroupFolders, orderGroups, orderGroupDetails; icd10;
 * patientOrders and vitalSigns, by business number "orgCode,patientSno"). Saved diagnoses and medical orders go to the tables
 * orderDiagnoses and medicalOrders.
 */
final class OrdersHandler implements StandInServer.Part {

    private static final String ADVICE = "/zl-doctor-advice-0.0.1-SNAPSHOT";

    /** CDS field -> the app's DrugState field (the JSON of the doctor-advice service). */
    private static final String[][] DRUG_FIELDS = {
            {"DRUG_CODE", "drugCode"}, {"TRADE_NAME", "drugName"}, {"PACK_QTY", "packQTY"}, {"SPECS", "drugSpecs"},
            {"FEE_CODE", "feeCode"}, {"CLASS_CODE", "classCode"}, {"PACK_UNIT", "packUnit"}, {"MIN_UNIT", "minUnit"},
            {"DRUG_TYPE", "drugType"}, {"DRUG_QUALITY", "drugQuality"}, {"RETAIL_PRICE", "retailPrice"},
            {"REALQTY", "realQty"}, {"DRUG_DEPT_CODE", "drugDepartmentCode"}, {"DEPTNAME", "drugDepartmentName"},
            {"DOSE_UNIT", "doseUnit"}, {"BASE_DOSE", "baseDose"}, {"USAGE_CODE", "usageCode"},
            {"FREQUENCY_CODE", "frequencyCode"}, {"ITEM_GRADE", "itemLevel"}, {"SPECIAL_FLAG", "specialFlag"},
            {"SPLIT_TYPE", "splitType"}, {"TEST_FLAG", "testFlag"}};
    /** CDS field -> the app's NonDrugInfo field. */
    private static final String[][] ITEM_FIELDS = {
            {"ITEM_CLASS", "itemCategory"}, {"ITEM_CODE", "itemCode"}, {"ITEM_NAME", "itemName"},
            {"SPELL_CODE", "pinYinCode"}, {"FEE_CODE", "feeCode"}, {"UNIT_PRICE", "price"}, {"STOCK_UNIT", "unit"},
            {"SPECIAL_FLAG", "selfPayFlag"}, {"ITEM_GRADE", "insuranceLevel"}, {"EXEDEPT_CODE", "executeCode"},
            {"CONFIRM_FLAG", "confirmFlag"}, {"UNITFLAG", "isSet"}, {"DEFAULT_SAMPLE", "defaultSample"}};

    @Override
    public void routes(StandInServer.Router r) {
        // hospital data service (CDS): stored procedures
        r.post("/cds/proc/PROC_GET_DICTIONARY", this::dictionary);
        r.post("/cds/proc/PROC_GET_INJECTUSAGE", c -> codeNames(injectUsages(c)));
        r.post("/cds/proc/PROC_VANNET_BODYLOTION", c -> codeNames(dictionaryRows(c, "BODYPART")));
        r.post("/cds/proc/PROC_GET_PHARMACY", c -> records(c.store().table("cdsPharmacies")));
        r.post("/cds/proc/PROC_GET_COM_DEPARTMENT", c -> records(c.store().table("cdsDepartments")));
        r.post("/cds/proc/PROC_GET_FREQUENCY", this::frequencyRecords);
        r.post("/cds/proc/PROC_GET_DRUG_STATE", this::drugStates);
        r.post("/cds/proc/PROC_GET_NONDRUG", this::nonDrugs);
        r.post("/cds/proc/PROC_GET_GROUP_FOLDER", c -> records(visibleGroups(c, "orderGroupFolders")));
        r.post("/cds/proc/PROC_GET_GROUP", c -> records(visibleGroups(c, "orderGroups")));
        r.post("/cds/proc/PROC_GET_GROUP_DETAILS", c -> records(c.store().findAll("orderGroupDetails", "GROUPID", c.param("GROUP_ID"))));
        // hospital data service (CDS): orders
        r.post("/cds/SearchOrderDrug", this::searchOrderDrug);
        r.post("/cds/GetOrderClass", c -> named("orderClass", c.store().findAll("orderClasses", "orderFlag", c.param("type"))));
        r.post("/cds/GetOrderType", c -> named("orderType", c.store().findAll("orderTypes", "orderFlag", c.param("type"))));
        r.post("/cds/GetOrderFrequence", this::orderFrequence);
        r.post("/cds/GetOrderUsage", this::orderUsage);
        r.post("/cds/GetDrugStore", this::drugStore);
        r.post("/cds/GetOrders", this::getOrders);
        r.post("/cds/SaveOrders", this::saveOrders);
        r.post("/cds/StopOrders", this::stopOrders);
        // hospital data service (CDS): the patient's vital signs (the temperature chart's records)
        r.post("/cds/record/PROC_THREE_SINGLE_01", this::vitalSigns);
        // doctor-advice service
        r.get(ADVICE + "/group/getGroupDetail/{groupId}", this::groupDetail);
        r.post(ADVICE + "/diagnose/add", this::addDiagnoses);
        r.post(ADVICE + "/medicalOrder/add", this::addMedicalOrders);
        // app server
        r.get("/{v}/doctorAdvice/findAllFrequency", this::allFrequencies);
        r.post("/{v}/referral/findByCondition/", this::searchIcd10);
        r.post("/{v}/referral/findTop", this::topIcd10);
    }

    // ---- CDS: stored procedures -----------------------------------------------------------------------------

    /** DICT_TYPE: USAGE (the usages), else the cdsDictionary rows of that type (none: an empty answer). */
    private Object dictionary(Call c) throws Exception {
        String type = c.param("DICT_TYPE");
        if ("USAGE".equals(type)) {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject u : snapshot(c, "orderUsages")) rows.add(codeName(Store.text(u, "code"), Store.text(u, "name")));
            return codeNames(rows);
        }
        return codeNames(dictionaryRows(c, type));
    }

    private static List<JsonObject> dictionaryRows(Call c, String type) {
        return c.store().findAll("cdsDictionary", "type", type);
    }

    private static List<JsonObject> injectUsages(Call c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : snapshot(c, "orderUsages")) {
            if (u.has("inject") && u.get("inject").getAsBoolean()) out.add(codeName(Store.text(u, "code"), Store.text(u, "name")));
        }
        return out;
    }

    private Object frequencyRecords(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject f : frequencies(c)) {
            JsonObject row = new JsonObject();
            row.addProperty("FREQUENCY_CODE", Store.text(f, "code"));
            row.addProperty("FREQUENCY_NAME", Store.text(f, "name"));
            row.addProperty("FREQUENCY_TIME", Store.text(f, "time"));
            row.addProperty("ENGLISH_AB", Store.text(f, "code"));
            row.addProperty("SORT_ID", Store.text(f, "sort"));
            rows.add(row);
        }
        return records(rows);
    }

    /** KEYWORD (name, pinyin initials or code), CODE (the item category: P, PCZ, PCC): one row per pharmacy. */
    private Object drugStates(Call c) throws Exception {
        String keyword = c.param("KEYWORD");
        String category = c.param("CODE");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : snapshot(c, "cdsDrugs")) {
            if (!blank(category) && !category.equals(Store.text(d, "CLASS_CODE"))) continue;
            if (matches(keyword, Store.text(d, "TRADE_NAME"), Store.text(d, "SPELL_CODE"), Store.text(d, "DRUG_CODE"))) out.add(d);
        }
        return records(out);
    }

    /** CLASS_CODE (UC, UL, UZ, UO ...), KEYWORD. */
    private Object nonDrugs(Call c) throws Exception {
        String keyword = c.param("KEYWORD");
        String category = c.param("CLASS_CODE");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject item : snapshot(c, "cdsNonDrugs")) {
            if (!blank(category) && !category.equals(Store.text(item, "ITEM_CLASS"))) continue;
            if (matches(keyword, Store.text(item, "ITEM_NAME"), Store.text(item, "SPELL_CODE"), Store.text(item, "ITEM_CODE"))) {
                out.add(item);
            }
        }
        return records(out);
    }

    /**
     * Group folders or groups the doctor may use: GROUP_KIND 1 the doctor's own (DOCT_CODE), 2 the department's
     * (DEPT_CODE), 3 the hospital's.
     */
    private static List<JsonObject> visibleGroups(Call c, String table) throws Exception {
        String dept = c.param("DEPT_CODE");
        String doctor = c.param("DOCT_CODE");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : snapshot(c, table)) {
            String kind = Store.text(g, "GROUP_KIND");
            if ("3".equals(kind)
                    || "2".equals(kind) && dept != null && dept.equals(Store.text(g, "DEPT_CODE"))
                    || "1".equals(kind) && doctor != null && doctor.equals(Store.text(g, "DOCT_CODE"))) {
                out.add(g);
            }
        }
        return out;
    }

    // ---- CDS: orders ----------------------------------------------------------------------------------------

    /** drugName -> {"orderDrug":[{drugCode, drugName, itemGrade, specs, price}]}, one entry per drug. */
    private Object searchOrderDrug(Call c) throws Exception {
        String name = c.param("drugName");
        Map<String, JsonObject> found = new LinkedHashMap<>();
        for (JsonObject d : snapshot(c, "cdsDrugs")) {
            String code = Store.text(d, "DRUG_CODE");
            if (found.containsKey(code) || !matches(name, Store.text(d, "TRADE_NAME"), Store.text(d, "SPELL_CODE"), code)) continue;
            JsonObject drug = new JsonObject();
            drug.addProperty("drugCode", code);
            drug.addProperty("drugName", Store.text(d, "TRADE_NAME"));
            drug.addProperty("itemGrade", Store.text(d, "ITEM_GRADE"));
            drug.addProperty("specs", Store.text(d, "SPECS"));
            drug.addProperty("price", Store.text(d, "RETAIL_PRICE"));
            found.put(code, drug);
        }
        return named("orderDrug", new ArrayList<>(found.values()));
    }

    /** freqCode: "day", "week" or "other" (that group), else a code or name to search; empty: all. */
    private Object orderFrequence(Call c) throws Exception {
        String query = c.param("freqCode");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : frequencies(c)) {
            boolean group = "day".equals(query) || "week".equals(query) || "other".equals(query);
            if (group ? query.equals(Store.text(f, "group")) : matches(query, Store.text(f, "name"), Store.text(f, "code"))) {
                JsonObject bean = new JsonObject();
                bean.addProperty("freqCode", Store.text(f, "code"));
                bean.addProperty("freqName", Store.text(f, "name"));
                out.add(bean);
            }
        }
        return named("orderFrequence", out);
    }

    private Object orderUsage(Call c) throws Exception {
        String query = c.param("usageCode");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : snapshot(c, "orderUsages")) {
            if (matches(query, Store.text(u, "name"), Store.text(u, "code"))) {
                JsonObject bean = new JsonObject();
                bean.addProperty("usageName", Store.text(u, "name"));
                out.add(bean);
            }
        }
        return named("orderUsage", out);
    }

    /** drugCode -> the pharmacies holding it (stock above 0). */
    private Object drugStore(Call c) throws Exception {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : c.store().findAll("cdsDrugs", "DRUG_CODE", c.param("drugCode"))) {
            if (number(Store.text(d, "REALQTY")) <= 0) continue;
            JsonObject store = new JsonObject();
            store.addProperty("drugDeptName", Store.text(d, "DEPTNAME"));
            out.add(store);
        }
        return named("drugStore", out);
    }

    /** businessNo ("orgCode,patientSno") -> the patient's orders not stopped, as the app's AdviceModelBean. */
    private Object getOrders(Call c) throws Exception {
        JsonArray out = new JsonArray();
        for (JsonObject o : c.store().findAll("patientOrders", "businessNo", c.param("businessNo"))) {
            if (o.has("stopped") && o.get("stopped").getAsBoolean()) continue;
            JsonObject bean = copy(o);
            bean.remove("businessNo");
            bean.remove("businessType");
            bean.remove("stopped");
            out.add(bean);
        }
        return out;
    }

    /** orderJson: the orders to save (AdviceModelBean); each gets an order id. 0 done, 1 nothing valid to save. */
    private Object saveOrders(Call c) throws Exception {
        String businessNo = c.param("businessNo");
        JsonElement parsed;
        try {
            parsed = new JsonParser().parse(c.param("orderJson") == null ? "" : c.param("orderJson"));
        } catch (RuntimeException e) {
            return "1";
        }
        if (blank(businessNo) || !parsed.isJsonArray() || parsed.getAsJsonArray().size() == 0) return "1";
        synchronized (c.store()) {
            for (JsonElement e : parsed.getAsJsonArray()) {
                JsonObject order = e.getAsJsonObject();
                if (blank(Store.text(order, "drugName")) || blank(Store.text(order, "orderFlag"))) return "1";
            }
            for (JsonElement e : parsed.getAsJsonArray()) {
                JsonObject order = copy(e.getAsJsonObject());
                String id = Store.text(order, "orderId");
                JsonObject existing = blank(id) ? null : orderOf(c, businessNo, id);
                if (existing != null) {
                    for (Map.Entry<String, JsonElement> f : order.entrySet()) existing.add(f.getKey(), f.getValue());
                    continue;
                }
                order.addProperty("orderId", "OD" + c.store().newId());
                order.addProperty("businessNo", businessNo);
                order.addProperty("businessType", c.param("businessType"));
                order.addProperty("stopped", false);
                c.store().insert("patientOrders", order);
            }
        }
        return "0";
    }

    /** orderId of the patient's order -> stopped: 0; an unknown or already stopped order: 1. */
    private Object stopOrders(Call c) throws Exception {
        synchronized (c.store()) {
            JsonObject order = orderOf(c, c.param("businessNo"), c.param("orderId"));
            if (order == null || order.has("stopped") && order.get("stopped").getAsBoolean()) return "1";
            order.addProperty("stopped", true);
        }
        return "0";
    }

    /**
     * The patient's (businessNo) vital-sign records, one &lt;response&gt; element each, inside a root whose attribute
     * closes right before the first (the caller cuts from "&gt;&lt;response&gt;" to the last "&lt;/response&gt;").
     */
    private Object vitalSigns(Call c) throws Exception {
        StringBuilder xml = new StringBuilder("<root code=\"0\">");
        for (JsonObject row : c.store().findAll("vitalSigns", "businessNo", c.param("businessNo"))) {
            xml.append(records(Collections.singletonList(row)).replace("<root><record>", "<response>")
                    .replace("</record></root>", "</response>"));
        }
        return xml.append("</root>").toString();
    }

    private static JsonObject orderOf(Call c, String businessNo, String orderId) {
        for (JsonObject o : c.store().findAll("patientOrders", "businessNo", businessNo)) {
            if (orderId != null && orderId.equals(Store.text(o, "orderId"))) return o;
        }
        return null;
    }

    // ---- doctor-advice service ------------------------------------------------------------------------------

    /**
     * A group set's items with their base data: {drugStateList: the drugs (from the item's pharmacy),
     * nonDrugList: the other items}; an unknown group: code "1".
     */
    private Object groupDetail(Call c) {
        String groupId = c.path("groupId");
        List<JsonObject> details = c.store().findAll("orderGroupDetails", "GROUPID", groupId);
        if (c.store().find("orderGroups", "GROUPID", groupId) == null) return Call.app("1", "组套不存在", null);
        JsonArray drugs = new JsonArray();
        JsonArray items = new JsonArray();
        for (JsonObject d : details) {
            String code = Store.text(d, "ITEM_CODE");
            JsonObject drug = null;
            for (JsonObject row : c.store().findAll("cdsDrugs", "DRUG_CODE", code)) {
                if (drug == null || Store.text(d, "EXE_DEPTCODE") != null
                        && Store.text(d, "EXE_DEPTCODE").equals(Store.text(row, "DRUG_DEPT_CODE"))) {
                    drug = row;
                }
            }
            if (drug != null) {
                drugs.add(rename(drug, DRUG_FIELDS));
                continue;
            }
            JsonObject item = c.store().find("cdsNonDrugs", "ITEM_CODE", code);
            if (item != null) items.add(rename(item, ITEM_FIELDS));
        }
        JsonObject data = new JsonObject();
        data.add("drugStateList", drugs);
        data.add("nonDrugList", items);
        return Call.app("0", "success", data);
    }

    /** {diagnosis: [{main_flag, diag_name}], wcn}: needs at least one diagnosis, one main, and no blank name. */
    private Object addDiagnoses(Call c) throws Exception {
        JsonObject body = c.json();
        JsonElement list = body.get("diagnosis");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) return Call.app("1", "诊断不能为空", null);
        int main = 0;
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject d = e.getAsJsonObject();
            if (blank(Store.text(d, "diag_name"))) return Call.app("1", "诊断名称不能为空", null);
            if ("1".equals(Store.text(d, "main_flag"))) main++;
        }
        if (main != 1) return Call.app("1", "须有且只有一个主诊断", null);
        synchronized (c.store()) {
            for (JsonElement e : list.getAsJsonArray()) {
                JsonObject row = copy(e.getAsJsonObject());
                row.addProperty("id", c.store().newId());
                row.addProperty("wcn", Store.text(body, "wcn"));
                c.store().insert("orderDiagnoses", row);
            }
        }
        return Call.app("0", "success", null);
    }

    /** A JSON array of MedicalOrder {finOpbFeeDetail: [...], metOrdRecipeDetail: {...}}; each needs an item. */
    private Object addMedicalOrders(Call c) throws Exception {
        JsonElement parsed;
        try {
            parsed = new JsonParser().parse(c.readBody());
        } catch (RuntimeException e) {
            return Call.app("1", "数据格式错误", null);
        }
        if (!parsed.isJsonArray() || parsed.getAsJsonArray().size() == 0) return Call.app("1", "医嘱不能为空", null);
        for (JsonElement e : parsed.getAsJsonArray()) {
            JsonElement recipe = e.isJsonObject() ? e.getAsJsonObject().get("metOrdRecipeDetail") : null;
            if (recipe == null || !recipe.isJsonObject() || blank(Store.text(recipe.getAsJsonObject(), "item_code"))) {
                return Call.app("1", "医嘱项目不能为空", null);
            }
        }
        synchronized (c.store()) {
            for (JsonElement e : parsed.getAsJsonArray()) {
                JsonObject row = copy(e.getAsJsonObject());
                row.addProperty("id", c.store().newId());
                c.store().insert("medicalOrders", row);
            }
        }
        return Call.app("0", "success", null);
    }

    // ---- app server -----------------------------------------------------------------------------------------

    /** [{frequencyCode, frequencyDescription}] in the hospital's order. */
    private Object allFrequencies(Call c) {
        JsonArray out = new JsonArray();
        for (JsonObject f : frequencies(c)) {
            JsonObject bean = new JsonObject();
            bean.addProperty("frequencyCode", Store.text(f, "code"));
            bean.addProperty("frequencyDescription", Store.text(f, "name"));
            out.add(bean);
        }
        return Call.ok(out);
    }

    /** name -> [{icdCode, name}] whose name holds it or whose code starts with it; each entry found is counted. */
    private Object searchIcd10(Call c) throws Exception {
        String name = c.param("name");
        if (blank(name)) return Call.fail("请输入诊断名称");
        JsonArray out = new JsonArray();
        synchronized (c.store()) {
            for (JsonObject icd : c.store().table("icd10")) {
                String code = Store.text(icd, "icdCode");
                if (contains(Store.text(icd, "name"), name) || code != null && code.toUpperCase(Locale.ROOT).startsWith(name.toUpperCase(Locale.ROOT))) {
                    JsonObject bean = new JsonObject();
                    bean.addProperty("icdCode", code);
                    bean.addProperty("name", Store.text(icd, "name"));
                    out.add(bean);
                    icd.addProperty("searches", number(Store.text(icd, "searches")) + 1);
                }
            }
        }
        return Call.ok(out);
    }

    /** The 8 most searched diagnosis names. */
    private Object topIcd10(Call c) {
        List<JsonObject> all = snapshot(c, "icd10");
        all.sort(Comparator.comparingDouble((JsonObject icd) -> number(Store.text(icd, "searches"))).reversed());
        JsonArray out = new JsonArray();
        for (int i = 0; i < all.size() && i < 8; i++) out.add(new JsonPrimitive(Store.text(all.get(i), "name")));
        return Call.ok(out);
    }

    // ---- helpers --------------------------------------------------------------------------------------------

    private static List<JsonObject> frequencies(Call c) {
        List<JsonObject> all = snapshot(c, "orderFrequencies");
        all.sort(Comparator.comparingDouble(f -> number(Store.text(f, "sort"))));
        return all;
    }

    private static List<JsonObject> snapshot(Call c, String table) {
        synchronized (c.store()) {
            return new ArrayList<>(c.store().table(table));
        }
    }

    /** A blank query matches all; else a value holds it (codes and initials also match case-insensitively). */
    private static boolean matches(String query, String... values) {
        if (blank(query)) return true;
        for (String v : values) {
            if (contains(v, query)) return true;
        }
        return false;
    }

    private static boolean contains(String value, String query) {
        return value != null && value.toUpperCase(Locale.ROOT).contains(query.trim().toUpperCase(Locale.ROOT));
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static JsonObject copy(JsonObject o) {
        return new JsonParser().parse(o.toString()).getAsJsonObject();
    }

    private static JsonObject codeName(String code, String name) {
        JsonObject row = new JsonObject();
        row.addProperty("CODE", code);
        row.addProperty("NAME", name);
        return row;
    }

    private static Object codeNames(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rows) out.add(codeName(Store.text(r, "CODE"), Store.text(r, "NAME")));
        return records(out);
    }

    /** {name: [rows]}: the JSON the order calls answer (the rows without their order flag). */
    private static JsonObject named(String name, List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        for (JsonObject r : rows) {
            JsonObject bean = copy(r);
            bean.remove("orderFlag");
            array.add(bean);
        }
        JsonObject out = new JsonObject();
        out.add(name, array);
        return out;
    }

    private static JsonObject rename(JsonObject row, String[][] fields) {
        JsonObject out = new JsonObject();
        for (String[] f : fields) out.addProperty(f[1], Store.text(row, f[0]));
        return out;
    }

    /** The stored procedures' answer: each row as a record of its fields. */
    private static String records(List<JsonObject> rows) {
        StringBuilder xml = new StringBuilder("<root>");
        for (JsonObject row : rows) {
            xml.append("<record>");
            for (Map.Entry<String, JsonElement> f : row.entrySet()) {
                if (!f.getKey().matches("[A-Z][A-Z0-9_]*")) continue;
                String value = f.getValue().isJsonNull() ? "" : f.getValue().getAsString();
                xml.append('<').append(f.getKey()).append('>').append(escape(value)).append("</").append(f.getKey()).append('>');
            }
            xml.append("</record>");
        }
        return xml.append("</root>").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
