// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui): an emulated phone has no
// backlight to switch, so setLights does nothing.
package com.nokia.mid.ui;

public class DeviceControl {

    public static void setLights(int num, int level) {
    }
}
