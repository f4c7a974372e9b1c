/*
 * Takes location results, drops the ones that cannot be used, and posts each new position to a
 * server together with positions whose earlier upload failed. onLocation is the entry point: it
 * drops null results and server errors. isUnusable then logs the result and rejects any result
 * without a country. uploadLocation skips positions less than 10 metres from the last cached one.
 * Cached state lives in CacheUtil under "lastLocationBean" and "errorLocationList". A failed post
 * stores the whole batch as the error list, and a successful post removes that list. Each upload
 * also carries a static appointment id, which setAppointRecId replaces.
 */
package com.elviro.annetconsultation.p.location;

import android.location.LocationManager;

import com.elviro.annetconsultation.bean.baidu.LocationBean;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util2.CacheUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.baidu.location.BDLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationUploader {
    /**
     * Sent as appointRecId with every upload. It stays "67" until setAppointRecId is called.
     */
    private static String appointRecId = "67";

    /**
     * 计算两个经纬度点之间的直线距离
     *
     * @param lat1 点1纬度
     * @param lon1 点1经度
     * @param lat2 点2纬度
     * @param lon2 点2经度
     * @return 距离：单位米，取整
     */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        // Uses the haversine formula: it finds the central angle in radians, multiplies by the
        // radius in km, then converts to metres. Example: two points 0.0001 degrees of latitude
        // apart give a = 1.745e-6 rad, so s is about 1.745e-6. Times 6371.393 that is about
        // 0.01112 km, which is 11.12 m, and the result is 11.
        double radLat1 = toRadians(lat1);
        double radLat2 = toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = toRadians(lon1) - toRadians(lon2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        final double EARTH_RADIUS = 6371.393;
        s = s * EARTH_RADIUS;
        // Math.round gives a long, which widens back to double, so the result is always a whole
        // number of metres.
        return Math.round(s * 1000);
    }

    /**
     * Checks only the GPS provider; other location providers are not considered.
     */
    public static boolean isGpsEnabled(LocationManager locationManager) {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private static void logLocation(BDLocation location) {

        StringBuilder sb = new StringBuilder(256);

        // Builds log text that depends on the result type. GPS results add speed, satellite count,
        // altitude and accuracy status. Network results add the operator, plus altitude when there
        // is one. The failure types get a description line, and any other type logs its raw code.
        if (location.getLocType() == BDLocation.TypeGpsLocation) {
            // GPS定位结果
            sb.append("\nspeed : ");
            sb.append(location.getSpeed());
            sb.append("\nsatellite : ");
            sb.append(location.getSatelliteNumber());
            sb.append("\nheight : ");
            sb.append(location.getAltitude());
            sb.append("\ngps status : ");
            sb.append(location.getGpsAccuracyStatus());
            sb.append("\ndescribe : ");
            sb.append("gps定位成功");

        } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
            // 网络定位结果
            if (location.hasAltitude()) {
                sb.append("\nheight : ");
                sb.append(location.getAltitude());
            }
            sb.append("\noperationers : ");
            // 运营商信息
            sb.append(location.getOperators());
            sb.append("\ndescribe : ");
            sb.append("网络定位成功");

        } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
            // 离线定位结果
            sb.append("\ndescribe : ");
            sb.append("离线定位成功，离线定位结果也是有效的");
        } else if (location.getLocType() == BDLocation.TypeServerError) {
            sb.append("\ndescribe : ");
            sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
        } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
            sb.append("\ndescribe : ");
            sb.append("网络不同导致定位失败，请检查网络是否通畅");
        } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
            sb.append("\ndescribe : ");
            sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
        } else {
            sb.append("\nType：");
            sb.append(location.getLocType());
        }

        LogUtils.logMessage(sb.toString());
    }

    /**
     * The result is logged before the country check, so results rejected for having no country
     * still show up in the log.
     */
    private static boolean isUnusable(BDLocation location) {
        if (location == null) {
            return true;
        }

        //位置信息记录日志
        logLocation(location);

        if (location.getCountry() == null) {
            return true;
        }

        LogUtils.logMessage(new LocationBean(location).toString());
        return false;
    }

    public static void onLocation(BDLocation bdLocation) {
        // Server-error results return here, before isUnusable, so they are never logged.
        if (bdLocation == null || bdLocation.getLocType() == BDLocation.TypeServerError) {
            return;
        }

        if (isUnusable(bdLocation)) {
            return;
        }

        uploadLocation(bdLocation);
    }

    public static void setAppointRecId(String recId) {
        appointRecId = recId;
    }

    private static double toRadians(double degree) {
        return degree * Math.PI / 180;
    }

    /**
     * 上传位置信息
     *
     * @param bdLocation
     */
    private static void uploadLocation(BDLocation bdLocation) {

        if (bdLocation == null) {
            LogUtils.logMessage("BDLocation location 为空！");
            return;
        }

        LocationBean locationBean = new LocationBean(bdLocation);

        // Holds the position of the last upload attempt. On the first run it is null, so the
        // distance check is skipped and the position is always uploaded.
        LocationBean lastLocationBean = (LocationBean) CacheUtil.get("lastLocationBean");
        if (lastLocationBean != null) {
            double lat1 = Double.valueOf(lastLocationBean.getLatitude());
            double lon1 = Double.valueOf(lastLocationBean.getLongitude());
            double lat2 = bdLocation.getLatitude();
            double lon2 = bdLocation.getLongitude();

            double distance = distance(lat1, lon1, lat2, lon2);
            // Compares rounded metres: a move of 9.4 m rounds to 9 and is skipped, while 9.6 m
            // rounds to 10 and is uploaded.
            if (distance < 10) {
                LogUtils.logMessage("两次记录经纬度地址精度距离在10m之内，不做上传处理。" + distance);
                return;
            }
        }

        // Cached before the request is sent, so a failed upload still becomes the reference point
        // for the next distance check.
        CacheUtil.put(locationBean, "lastLocationBean");

        Map<String, Object> map = new HashMap<>();
        map.put("appointRecId", appointRecId);

        // Positions from earlier failed uploads are sent again in the same list, with the current
        // position last. For example, two stored positions plus the current one makes three
        // entries.
        List<LocationBean> errorList = (List<LocationBean>) CacheUtil.get("errorLocationList");
        if (errorList == null || errorList.isEmpty()) {
            // A missing or empty backlog is replaced by a new list holding only the current
            // position.
            errorList = new ArrayList<>();
            errorList.add(locationBean);
            map.put("locationList", errorList);
        } else {
            errorList.add(locationBean);
            map.put("locationList", errorList);
            LogUtils.logMessage("上传错误历史定位：" + errorList.size());
        }

        VolleyRequestManager.getInstance().postJsonWithBody("https://api.example/v2/appointNurse/recordNurseLocation", response -> {
            LogUtils.logMessage("上传定位成功：" + response.toString());
            // A successful post clears the backlog, because every stored position was in this
            // request.
            CacheUtil.remove("errorLocationList");
        }, error -> {
            LogUtils.logMessage("上传定位错误：" + error.toString());
            // On failure the whole list just sent, current position included, becomes the backlog,
            // so it grows by one entry for each failed attempt in a row.
            CacheUtil.put((List<LocationBean>) map.get("locationList"), "errorLocationList");
        }, map);
    }
}
