/*
 * Holds one Baidu location fix as text fields, all marked with Gson @Expose so they are serialized
 * even when Gson is set to skip unexposed fields. Lombok supplies accessors, a builder and both
 * blank and all-field constructors. The hand-written constructor fills the bean straight from a
 * BDLocation.
 */
package com.elviro.annetconsultation.bean.baidu;

import com.baidu.location.BDLocation;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 定义百度地图返回信息实体
 */
@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class LocationBean implements Serializable {
    /**
     * 手机IP
     */
    @Expose
    private String ip;
    /**
     * 经度
     */
    @Expose
    private String longitude;
    /**
     * 纬度
     */
    @Expose
    private String latitude;
    /**
     * 提供定位结果的半径，单位：米
     */
    @Expose
    private String radius;
    /**
     * 国家信息
     */
    @Expose
    private String country;
    /**
     * 省份信息
     */
    @Expose
    private String province;
    /**
     * 城市名称
     */
    @Expose
    private String city;
    /**
     * 区县信息
     */
    @Expose
    private String district;
    /**
     * 街道信息
     */
    @Expose
    private String street;
    /**
     * 地址信息，例如河南省郑州市金水区XX
     */
    @Expose
    private String address;
    /**
     * 位置语义化信息
     */
    @Expose
    private String locationDescribe;
    /**
     * 位置上次更新时间
     */
    @Expose
    private String reportTime;

    /**
     * Numeric coordinates and radius become text through String.valueOf, so a longitude of 113.65
     * is stored as "113.65". The ip field is not touched here and stays null.
     */
    public LocationBean(BDLocation loc) {
        this.longitude = String.valueOf(loc.getLongitude());
        this.latitude = String.valueOf(loc.getLatitude());
        this.radius = String.valueOf(loc.getRadius());
        this.country = loc.getCountry();
        this.province = loc.getProvince();
        this.city = loc.getCity();
        this.district = loc.getDistrict();
        this.street = loc.getStreet();
        this.address = loc.getAddrStr();
        this.locationDescribe = loc.getLocationDescribe();
        // This is the time reported with the fix, not the moment this bean is built.
        this.reportTime = loc.getTime();
    }
}
