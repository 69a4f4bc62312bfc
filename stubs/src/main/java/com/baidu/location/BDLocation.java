// Stand-in for the Baidu location SDK.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeOffLineLocationFail = 67;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    /**
     * Starts as TypeCriteriaException, at zero coordinates, with empty city strings.
     */
    int type = TypeCriteriaException;
    double lat, lng;
    String city = "", cityCode = "";

    public int getLocType() { return type; }
    public double getLatitude() { return lat; }
    public double getLongitude() { return lng; }
    public String getCity() { return city; }
    public String getCityCode() { return cityCode; }
}
