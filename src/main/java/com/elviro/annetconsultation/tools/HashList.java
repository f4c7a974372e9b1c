/*
 * Groups items into buckets keyed by a KeySort: user beans by their sort name through add, or row
 * maps by their DeptName entry through add2. keyArr records each distinct key once, in first-seen
 * order. Every position-based getter resolves its position through keyArr before reading the
 * bucket. Both maps share keyArr, so an instance should be filled through only one of add or add2;
 * otherwise a position may name a key that the other map lacks.
 */
package com.elviro.annetconsultation.tools;

import com.elviro.annetconsultation.bean.UserBaseInfoBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 把对象列表，对键去重，并重新按 键 归类
 */

public class HashList<K, V> {

    private final HashMap<K, List<UserBaseInfoBean>> map = new HashMap<>();
    private final HashMap<K, List<Map<String, String>>> map2 = new HashMap<>();
    /**
     * Public and shared by both maps; its order defines what every pos argument means.
     */
    public List<K> keyArr = new ArrayList<>();
    /**
     * Null when built with the no-argument constructor, in which case getKey and getKey2 fail.
     */
    private KeySort<K, V> keySort;


    public HashList() {
    }

    public HashList(KeySort<K, V> ksort) {
        keySort = ksort;
    }

    public KeySort<K, V> getKeySort() {
        return keySort;
    }

    /**
     * 获取键
     *
     * @param v
     * @return
     */
    public K getKey(UserBaseInfoBean v) {
        return keySort.getKey(v.getSortName());
    }

    /**
     * 获取键2
     *
     * @param v
     * @return
     */
    public K getKey2(Map<String, String> v) {
        return keySort.getKey(v.get("DeptName"));
    }


    public void sortKeyComparator(Comparator<K> comparator) {
        // Reorders only the key list. Bucket contents keep insertion order, and positions refer to
        // the new order afterwards.
        Collections.sort(keyArr, comparator);
    }

    /**
     * 获取 指定 下标 键
     *
     * @param pos
     * @return
     */
    public K getKeyIndex(int pos) {
        return keyArr.get(pos);
    }

    /**
     * 获取 指定下标的  序列 list
     *
     * @param pos 下标
     * @return
     */
    public List<String> getValueListIndex(int pos) {
        List<UserBaseInfoBean> vallist = map.get(getKeyIndex(pos));
        List<String> namelist = new ArrayList<>();
        for (UserBaseInfoBean u : vallist) {
            String name = u.getSortName();
            namelist.add(name);
        }
        return namelist;
    }

    /**
     * 获取指定下标的科室
     *
     * @param pos
     * @return
     */
    public List<String> getValueListIndex2(int pos) {
        List<Map<String, String>> vallist = map2.get(getKeyIndex(pos));
        List<String> deptList = new ArrayList<>();
        for (Map<String, String> u : vallist) {
            String deptName = u.get("DeptName");
            deptList.add(deptName);
        }
        return deptList;
    }

    /**
     * 获取 指定下标的  用户 list
     *
     * @param pos 下标
     * @return
     */
    public List<UserBaseInfoBean> getUsersListIndex(int pos) {
        // Returns the bucket itself, so changes to it alter the stored group.
        return map.get(getKeyIndex(pos));
    }

    /**
     * 获取 指定下标  [键，值库]，的值列表
     *
     * @param pos 键对应的下标
     * @return 值库 列表
     */
    public List<Map<String, String>> getMapListIndex(int pos) {
        return map2.get(getKeyIndex(pos));
    }

    /**
     * 获取指定的  搜索内容 数据
     *
     * @param pos
     * @param index
     * @return
     */
    public String getValueIndex(int pos, int index) {
        // Rebuilds the whole name list for the position, then picks index from it.
        return getValueListIndex(pos).get(index);
    }

    public String getValueIndex2(int pos, int index) {
        return getValueListIndex2(pos).get(index);
    }

    public UserBaseInfoBean getUserIndex(int pos, int index) {
        return getUsersListIndex(pos).get(index);
    }

    /**
     * 按下标取出 指定 键，值库，的值
     *
     * @param position 键的下标
     * @param index    值对应的下标
     * @return
     */
    public Map<String, String> getMapIndex(int position, int index) {
        return getMapListIndex(position).get(index);
    }

    public int size() {
        return keyArr.size();
    }

    public void clear() {
        // Both maps and the key list are emptied together, keeping keyArr in step with the
        // buckets.
        Iterator<K> it = map.keySet().iterator();
        while (it.hasNext()) {
            it.next();
            it.remove();
        }
        map2.clear();
        keyArr.clear();
    }

    public boolean contains(Object arg0) {
        return false;
    }

    public boolean isEmpty() {
        return false;
    }

    public Object remove(int arg0) {
        return null;
    }

    public boolean remove(Object arg0) {
        return false;
    }

    public boolean removeAll(Collection arg0) {
        return false;
    }

    public boolean retainAll(Collection arg0) {
        return false;
    }

    public Object set(int location, Object object) {
        return keyArr.set(location, (K) object);
    }

    public List subList(int start, int end) {
        return keyArr.subList(start, end);
    }

    public Object[] toArray() {
        return keyArr.toArray();
    }

    public Object[] toArray(Object[] array) {
        return keyArr.toArray(array);
    }

    /**
     * 添加用户对象
     *
     * @param object
     * @return
     */
    public boolean add(Object object) {
        UserBaseInfoBean v = (UserBaseInfoBean) object;
        K key = getKey(v);
        // Example with a KeySort that returns the first letter: adding names Zhang, Li, Zhao gives
        // keyArr [Z, L], and bucket Z holds Zhang then Zhao. The return value is false in both
        // branches.
        if (!map.containsKey(key)) {
            List<UserBaseInfoBean> vlist = new ArrayList<>();
            vlist.add(v);
            keyArr.add(key);
            map.put(key, vlist);
        } else {
            map.get(key).add(v);
        }
        return false;
    }

    /**
     * 专门添加值库
     *
     * @return
     */
    public boolean add2(Map<String, String> v) {
        K key = getKey2(v);
        // Same grouping as add, but on map2 and keyed by the row's DeptName value; rows with equal
        // keys keep arrival order.
        if (!map2.containsKey(key)) {
            List<Map<String, String>> vlist = new ArrayList<>();
            vlist.add(v);
            keyArr.add(key);
            map2.put(key, vlist);
        } else {
            map2.get(key).add(v);
        }
        return false;
    }

    /**
     * 获取 键的下标
     *
     * @param key 要取得下标的 键
     * @return 键的 下标
     */
    public int indexOfKey(K key) {
        // Returns -1 when the key was never added, as List.indexOf does.
        return keyArr.indexOf(key);
    }
}
