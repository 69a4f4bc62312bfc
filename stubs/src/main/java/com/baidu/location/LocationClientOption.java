// Stand-in for the Baidu location SDK: options are ignored.
package com.baidu.location;

public class LocationClientOption {
    /**
     * The SDK also has Battery_Saving and Device_Sensors modes.
     */
    public enum LocationMode { Hight_Accuracy }

    public void setLocationMode(LocationMode m) {}
    public void setCoorType(String s) {}
    public void setScanSpan(int ms) {}
    public void setIsNeedAddress(boolean b) {}
    public void setOpenGps(boolean b) {}
    public void setLocationNotify(boolean b) {}
    public void setIsNeedLocationDescribe(boolean b) {}
    public void setIgnoreKillProcess(boolean b) {}
    public void setEnableSimulateGps(boolean b) {}
}
