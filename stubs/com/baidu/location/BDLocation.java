// Stand-in for the Baidu location SDK (com.baidu.location, served by no registry): a device/outside service,
// so no fix is ever made here. The fields a fix carries, with the getters the app calls.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private int locType = TypeCriteriaException;
    private double latitude;
    private double longitude;
    private double altitude;
    private boolean hasAltitude;
    private float speed;
    private float radius;
    private int satelliteNumber;
    private int gpsAccuracyStatus;
    private int operators;
    private String country;
    private String province;
    private String city;
    private String district;
    private String street;
    private String addrStr;
    private String locationDescribe;
    private String time;

    public int getLocType() { return locType; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public double getAltitude() { return altitude; }
    public boolean hasAltitude() { return hasAltitude; }
    public float getSpeed() { return speed; }
    public float getRadius() { return radius; }
    public int getSatelliteNumber() { return satelliteNumber; }
    public int getGpsAccuracyStatus() { return gpsAccuracyStatus; }
    public int getOperators() { return operators; }
    public String getCountry() { return country; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getDistrict() { return district; }
    public String getStreet() { return street; }
    public String getAddrStr() { return addrStr; }
    public String getLocationDescribe() { return locationDescribe; }
    public String getTime() { return time; }
}
