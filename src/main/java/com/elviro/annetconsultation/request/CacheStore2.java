/*
 * Maps the order-entry dictionary lists (departments, pharmacies, body parts, samples, usages,
 * injection usages, frequencies, item categories) onto matching slots of DictionaryWeakCache, with
 * several alias names for each list. Each getter and setter passes its value straight through and
 * adds no copying, filtering or null handling of its own, so callers see exactly what
 * DictionaryWeakCache stores and returns. Aliases within one section read and write the same slot,
 * so saving through any one name replaces the list seen through all the others.
 */
package com.elviro.annetconsultation.request;

import com.elviro.annetconsultation.bean.dictionary.CodeName;
import com.elviro.annetconsultation.bean.dictionary.DepartmentInfo;
import com.elviro.annetconsultation.bean.dictionary.FrequencyMedication;
import com.elviro.annetconsultation.data.DictionaryWeakCache;

import java.util.List;

/**
 * 开医嘱用的字典缓存：新版调用处的名称，数据存在 {@link DictionaryWeakCache} 中。
 */
public class CacheStore2 {

    // ---- 科室 ----

    public static List<DepartmentInfo> getDepartments() {
        return DictionaryWeakCache.getDepartmentInfoCache();
    }

    /**
     * This is the single write path for departments: saveDepartments and saveDepartmentList both
     * route here.
     */
    public static void setDepartments(List<DepartmentInfo> departments) {
        DictionaryWeakCache.cacheDepartmentInfoCache(departments);
    }

    public static void saveDepartments(List<DepartmentInfo> departments) {
        setDepartments(departments);
    }

    public static List<DepartmentInfo> getDepartmentList() {
        return getDepartments();
    }

    public static void saveDepartmentList(List<DepartmentInfo> departments) {
        setDepartments(departments);
    }

    /** 药房 */
    public static List<DepartmentInfo> getPharmacies() {
        // Pharmacies have their own slot. setDepartments never changes this list, and
        // setPharmacies never changes the department list.
        return DictionaryWeakCache.getDrugStoryDepartmentInfoCache();
    }

    public static void setPharmacies(List<DepartmentInfo> pharmacies) {
        DictionaryWeakCache.cacheDrugStoryDepartmentInfoCache(pharmacies);
    }

    // ---- 部位 ----

    public static List<CodeName> getBodyParts() {
        return DictionaryWeakCache.getPartDataCache();
    }

    /**
     * Writes from saveBodyParts and setParts also end here, so all four body-part names share one
     * list.
     */
    public static void setBodyParts(List<CodeName> parts) {
        DictionaryWeakCache.cachePartDataCache(parts);
    }

    public static void saveBodyParts(List<CodeName> parts) {
        setBodyParts(parts);
    }

    public static List<CodeName> getParts() {
        return getBodyParts();
    }

    public static void setParts(List<CodeName> parts) {
        setBodyParts(parts);
    }

    // ---- 标本 ----

    public static List<CodeName> getSamples() {
        return DictionaryWeakCache.getSampleCache();
    }

    /**
     * saveSampleList also writes through here, and getSampleList reads the same slot.
     */
    public static void setSamples(List<CodeName> samples) {
        DictionaryWeakCache.cacheSampleCache(samples);
    }

    public static List<CodeName> getSampleList() {
        return getSamples();
    }

    public static void saveSampleList(List<CodeName> samples) {
        setSamples(samples);
    }

    // ---- 用法 ----

    public static List<CodeName> getUsages() {
        return DictionaryWeakCache.getUsageCache();
    }

    public static void setUsages(List<CodeName> usages) {
        // General usages go to the slot written by cacheUsage. Injection usages below keep a
        // separate slot, so filling one leaves the other as it was.
        DictionaryWeakCache.cacheUsage(usages);
    }

    public static List<CodeName> getUsageList() {
        return getUsages();
    }

    public static void setUsageList(List<CodeName> usages) {
        setUsages(usages);
    }

    public static void saveUsageList(List<CodeName> usages) {
        setUsages(usages);
    }

    public static List<CodeName> getInjectUsages() {
        return DictionaryWeakCache.getInjectUsageCache();
    }

    public static void setInjectUsages(List<CodeName> usages) {
        DictionaryWeakCache.cacheInjectUsage(usages);
    }

    // ---- 频次 ----

    public static List<FrequencyMedication> getFrequencyList() {
        return DictionaryWeakCache.getFrequencyCache();
    }

    public static void setFrequencyList(List<FrequencyMedication> frequencies) {
        // getFrequencies and setFrequencies are aliases of this pair and use the same frequency
        // slot.
        DictionaryWeakCache.cacheFrequencyCache(frequencies);
    }

    public static List<FrequencyMedication> getFrequencies() {
        return getFrequencyList();
    }

    public static void setFrequencies(List<FrequencyMedication> frequencies) {
        setFrequencyList(frequencies);
    }

    // ---- 项目类别 ----

    public static List<CodeName> getCategories() {
        return DictionaryWeakCache.getItemCategoryCache();
    }

    public static void saveCategories(List<CodeName> categories) {
        // Item categories and group types share this one slot. setGroupTypes writes through here,
        // so storing group types replaces the list that getCategories returns, and the reverse is
        // also true.
        DictionaryWeakCache.cacheItemCategory(categories);
    }

    public static List<CodeName> getGroupTypes() {
        return getCategories();
    }

    public static void setGroupTypes(List<CodeName> groupTypes) {
        saveCategories(groupTypes);
    }
}
