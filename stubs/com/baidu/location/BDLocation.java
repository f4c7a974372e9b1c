// Stand-in for the Baidu location SDK (com.baidu.location, served by no registry): a device/outside service; the
// client (LocationClient) makes its fixes from the device's GPS. The fields a fix carries, with the getters the app calls.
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

    /** A GPS fix of the device, with its address when one was found. */
    static BDLocation of(android.location.Location fix, android.location.Address address) {
        BDLocation b = new BDLocation();
        b.locType = TypeGpsLocation;
        b.latitude = fix.getLatitude();
        b.longitude = fix.getLongitude();
        b.altitude = fix.getAltitude();
        b.hasAltitude = fix.hasAltitude();
        // Android's speed is taken as it comes, in metres per second, whereas the Baidu SDK
        // reports speed in kilometres per hour.
        b.speed = fix.getSpeed();
        b.radius = fix.getAccuracy();
        b.time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA).format(new java.util.Date(fix.getTime()));
        if (address != null) {
            b.country = address.getCountryName();
            b.province = address.getAdminArea();
            b.city = address.getLocality();
            b.district = address.getSubLocality();
            b.street = address.getThoroughfare();
            b.addrStr = address.getAddressLine(0);
            b.locationDescribe = address.getFeatureName();
        }
        return b;
    }

    public int getLocType() { return locType; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public double getAltitude() { return altitude; }
    public boolean hasAltitude() { return hasAltitude; }
    public float getSpeed() { return speed; }
    public float getRadius() { return radius; }
    /**
     * The satellite count, GPS accuracy status and operator are never set here, so they always
     * read 0, whereas the Baidu SDK gives the satellite count of a GPS fix.
     */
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
