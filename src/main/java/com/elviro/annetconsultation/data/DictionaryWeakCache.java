/*
 * Holds dictionary lists (diagnostic levels, medication frequencies, item categories, usages,
 * injection usages, samples, parts and two department lists) in static weak references, so the
 * garbage collector may reclaim a list once no caller keeps a strong reference to it. Each list
 * has a cache method that replaces its reference and a getter that reads it back. A getter returns
 * null both before the first cache call and after the list has been collected, so callers must
 * treat null as "reload and cache again". The state is shared by the whole process through static
 * fields.
 */
package com.elviro.annetconsultation.data;

import com.elviro.annetconsultation.bean.dictionary.CodeName;
import com.elviro.annetconsultation.bean.dictionary.DepartmentInfo;
import com.elviro.annetconsultation.bean.dictionary.FrequencyMedication;

import java.lang.ref.WeakReference;
import java.util.List;

public class DictionaryWeakCache {
    /**
     * Each field stays null until its cache method is first called; after that it is never reset
     * to null, only replaced.
     */
    private static WeakReference<List<CodeName>> diagnosticLevelCache;
    private static  WeakReference<List<FrequencyMedication>> frequencyCache;
    private  static WeakReference<List<CodeName>> itemCategoryCache;
    private  static WeakReference<List<CodeName>> usageCache;
    private  static WeakReference<List<CodeName>> usageInjectCache;
    private  static WeakReference<List<CodeName>> sampleCache;
    private  static WeakReference<List<CodeName>> partDataCache;
    private  static WeakReference<List<DepartmentInfo>> departmentInfoCache;
    private  static WeakReference<List<DepartmentInfo>> drugStoryDepartmentInfoCache;
    /**
     * Replaces any earlier reference; caching null stores a reference whose get() yields null,
     * which the getter cannot tell apart from a collected list.
     */
    public static void cacheFrequencyCache(List<FrequencyMedication> frequencies){
        frequencyCache =  new WeakReference<>(frequencies);
    }
    /**
     * Null here means either that nothing was cached or that the list was collected; a caller that
     * still holds the list keeps it reachable.
     */
    public static  List<FrequencyMedication>getFrequencyCache(){
        if (frequencyCache==null){
            return null;
        }
        return frequencyCache.get();
    }

    public static List<CodeName>getDiagnosticLevelCache(){
        if (diagnosticLevelCache==null){
            return null;
        }
        return diagnosticLevelCache.get();
    }
    public static  void cacheDiagnosticLevelCache(List<CodeName>diagnosticLevel){
        diagnosticLevelCache =  new WeakReference<>(diagnosticLevel);
    }
    public static void cacheItemCategory(List<CodeName> itemCategory){
        itemCategoryCache =  new WeakReference<>(itemCategory);
    }
    public  static List<CodeName> getItemCategoryCache(){
        if (itemCategoryCache==null){
            return null;
        }
        return itemCategoryCache.get();
    }
    public  static void cacheUsage(List<CodeName>usageList){
        usageCache =  new WeakReference<>(usageList);
    }
    public  static List<CodeName> getUsageCache(){
        if (usageCache==null){
            return null;
        }
        return usageCache.get();
    }
    /**
     * Kept apart from usageCache, so caching one usage list never affects the other.
     */
    public  static void cacheInjectUsage(List<CodeName>usageList){
        usageInjectCache =  new WeakReference<>(usageList);
    }
    public  static List<CodeName> getInjectUsageCache(){
        if (usageInjectCache==null){
            return null;
        }
        return usageInjectCache.get();
    }
    public  static void cacheSampleCache(List<CodeName>codeNames){
        sampleCache =  new WeakReference<>(codeNames);
    }
    public  static List<CodeName>getSampleCache(){
        if (sampleCache==null){
            return null;
        }
        return sampleCache.get();
    }
    public static void cachePartDataCache(List<CodeName>parts){
        partDataCache =  new WeakReference<>(parts);
    }
    public static List<CodeName> getPartDataCache(){
        if (partDataCache==null){
            return null;
        }
        return partDataCache.get();
    }

    /**
     * Uses its own reference, separate from departmentInfoCache, so the two department lists are
     * cached and collected independently.
     */
    public static void cacheDrugStoryDepartmentInfoCache(List<DepartmentInfo> departmentInfos){
        drugStoryDepartmentInfoCache =  new WeakReference<>(departmentInfos);
    }
    public static List<DepartmentInfo> getDrugStoryDepartmentInfoCache(){
        if (drugStoryDepartmentInfoCache==null){
            return null;
        }
        return drugStoryDepartmentInfoCache.get();
    }
    public static void cacheDepartmentInfoCache(List<DepartmentInfo> departmentInfos){
        departmentInfoCache =  new WeakReference<>(departmentInfos);
    }
    public static List<DepartmentInfo> getDepartmentInfoCache(){
        if (departmentInfoCache==null){
            return null;
        }
        return departmentInfoCache.get();
    }
}
