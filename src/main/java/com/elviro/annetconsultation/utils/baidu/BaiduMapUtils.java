/*
 * Filters results from the Baidu location SDK and posts the useful ones to a server, together with
 * the appointment id set through setAppointRecId. parseLocation drops null results, server errors
 * and results without a country, logging a type-specific description on the way. uploadLocation
 * then skips points less than 10 m from the last cached one. Points whose upload fails stay in the
 * cache under "errorLocationList" and are sent again with the next point until a request succeeds.
 * All state is static: appointRecId here plus the "lastLocationBean" and "errorLocationList" cache
 * entries.
 */
package com.elviro.annetconsultation.utils.baidu;

import android.location.LocationManager;

import com.elviro.annetconsultation.bean.baidu.LocationBean;
import com.elviro.annetconsultation.network.VolleyHelper;
import com.elviro.annetconsultation.utils.CacheDataUtil;
import com.elviro.annetconsultation.utils.LogUtil;
import com.baidu.location.BDLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaiduMapUtils {
    /**
     * Radius in kilometres; getDistance multiplies by 1000 to report metres.
     */
    private static final double EARTH_RADIUS = 6371.393;
    /**
     * Sent as appointRecId with every upload; null until setAppointRecId sets it, and no upload is made while null.
     */
    private static String appointRecId;
    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    /**
     * 根据经纬度，计算两点间距离
     *
     * @param lat1
     * @param lng1
     * @param lat2
     * @param lng2
     * @return 米
     */
    private static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(lng1) - rad(lng2);
        // This is the haversine formula on a unit sphere, so s is the central angle in radians
        // before scaling. For example, points 0.0001° apart in latitude give about 1.745e-6 rad,
        // which is 0.01112 km and rounds to 11 m.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) +
                Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        // Math.round returns a long, so fractional metres are dropped before the value widens back
        // to double.
        s = Math.round(s * 1000);
        return s;
    }

    /**
     * 外部调用设置正在服务中的预约Id
     * @param appointRecId
     */
    public static void setAppointRecId(String appointRecId) {
        BaiduMapUtils.appointRecId = appointRecId;
    }

    private static void uploadLocation(BDLocation location) {
        if (location == null) {
            LogUtil.info("BDLocation location 为空！");
            return;
        }
        if (appointRecId == null) {
            LogUtil.info("appointRecId 未设置，不做上传处理。");
            return;
        }
        LocationBean locationBean = new LocationBean(location);
        //缓存并比较与上一次的位置信息
        LocationBean lastLocationBean = (LocationBean) CacheDataUtil.getCacheData("lastLocationBean");
        if (lastLocationBean != null) {
            double distance = getDistance(Double.valueOf(lastLocationBean.getLatitude()), Double.valueOf(lastLocationBean.getLongitude()), location.getLatitude(), location.getLongitude());
            if (distance < 10) {
                LogUtil.info("两次记录经纬度地址精度距离在10m之内，不做上传处理。" + distance);
                return;
            }
        }
        // The new point becomes the comparison baseline before the request is sent, so the
        // baseline moves even if the upload later fails. The failed point is still kept through
        // errorLocationList.
        CacheDataUtil.saveCacheData(locationBean, "lastLocationBean");
        String url = "https://api.example/v2/appointNurse/recordNurseLocation";
        Map<String, Object> loginMap = new HashMap<>();
        loginMap.put("appointRecId", appointRecId);
        List<LocationBean> errorLocationList = (List<LocationBean>) CacheDataUtil.getCacheData("errorLocationList");
        if (errorLocationList == null || errorLocationList.isEmpty()) {
            //上传失败的数据为空
            List<LocationBean> locationList = new ArrayList<>();
            locationList.add(locationBean);
            loginMap.put("locationList", locationList);
        } else {
            // The new point is appended to the cached backlog and the whole list goes out in one
            // request. A failed request re-saves the list that already holds this point, and a
            // success deletes all of it.
            errorLocationList.add(locationBean);
            loginMap.put("locationList", errorLocationList);
            LogUtil.info("上传错误历史定位：" + errorLocationList.size());
        }
        VolleyHelper.getInstance().getRequestByPOST(url, response -> {
            LogUtil.info("上传定位成功：" + response.toString());
            CacheDataUtil.deleteCacheData("errorLocationList");
        }, error -> {
            LogUtil.info("上传定位错误：" + error.toString());
            CacheDataUtil.saveCacheData((List<LocationBean>) loginMap.get("locationList"), "errorLocationList");
        }, loginMap);
    }

    /**
     * 定位数据无效时返回true
     *
     * @param location
     * @return
     */
    private static boolean locationInvalid(BDLocation location) {
        if (location == null)
            return true;
        // judgeLocalType only logs, so validity depends solely on whether the SDK filled in a
        // country.
        judgeLocalType(location);
        if (location.getCountry() == null) {
            return true;
        } else {
            LogUtil.info(new LocationBean(location).toString());
            return false;
        }
    }

    private static void judgeLocalType(BDLocation location) {
        StringBuilder sb = new StringBuilder(256);
        //gps定位成功
        if (location.getLocType() == BDLocation.TypeGpsLocation) {
            // 速度 单位：km/h
            sb.append("\nspeed : ");
            sb.append(location.getSpeed());
            // 卫星数量
            sb.append("\nsatellite : ");
            sb.append(location.getSatelliteNumber());
            // 海拔 单位：米
            sb.append("\nheight : ");
            sb.append(location.getAltitude());
            // 使用 GPS 定位的精度等级为 0
            // 表示 GPS 定位结果很差，出现这样的结果后，建议此段时间不可信，开发者根据需求，处理定位结果。
            // 使用 GPS 定位的精度等级为 1
            // 表示 GPS 定位结果不是很好，出现这样的结果后，建议此段时间不可信，开发者根据需求，处理定位结果。
            // 使用 GPS 定位的精度等级为 2
            // 表示 GPS 定位结果一般的。
            // 使用 GPS 定位的精度等级为 3 或 4
            // 表示 GPS 定位结果很好。
            sb.append("\ngps status : ");
            sb.append(location.getGpsAccuracyStatus());
            sb.append("\ndescribe : ");
            sb.append("gps定位成功");
        }
        // 网络定位成功
        else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
            if (location.hasAltitude()) {// *****如果有海拔高度*****
                sb.append("\nheight : ");
                sb.append(location.getAltitude());// 单位：米
            }
            // 运营商信息
            sb.append("\noperationers : ");
            sb.append(location.getOperators());
            sb.append("\ndescribe : ");
            sb.append("网络定位成功");
        }
        // 离线定位成功，离线定位结果也是有效的
        else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
            sb.append("\ndescribe : ");
            sb.append("离线定位成功，离线定位结果也是有效的");
        }
        // 服务端定位失败
        else if (location.getLocType() == BDLocation.TypeServerError) {
            sb.append("\ndescribe : ");
            sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
        }
        // 网络不同导致定位失败，请检查网络是否通畅
        else if (location.getLocType() == BDLocation.TypeNetWorkException) {
            sb.append("\ndescribe : ");
            sb.append("网络不同导致定位失败，请检查网络是否通畅");
        }
        // 无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机
        else if (location.getLocType() == BDLocation.TypeCriteriaException) {
            sb.append("\ndescribe : ");
            sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
        } else {
            sb.append("\nType：");
            sb.append(location.getLocType());
        }
        LogUtil.info(sb.toString());
    }

    /**
     * 解析定位结果，有效时上传
     *
     * @param location
     */
    public static void parseLocation(BDLocation location) {
        //定位如果为空直接不处理
        if (location == null || location.getLocType() == BDLocation.TypeServerError)
            return;
        // Server-error results have already returned above without being logged, so only the
        // remaining types reach judgeLocalType.
        if (locationInvalid(location))
            return;
        uploadLocation(location);
    }

    /**
     * 判断定位功能是否打开
     *
     * @param lm LocationManager 定位管理器
     * @return
     */
    public static boolean isGpsAble(LocationManager lm) {
        // Checks only the GPS provider, so an enabled network provider alone does not make this
        // true.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
