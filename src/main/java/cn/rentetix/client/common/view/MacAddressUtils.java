/*
 * Returns the hardware address of the wlan0 interface, or null when that interface is absent, has
 * no address, or the lookup throws.
 */
package cn.rentetix.client.common.view;

import java.net.NetworkInterface;

public class MacAddressUtils {

    public static byte[] getMacAddress() {
        byte[] macAddr = null;
        try {
            NetworkInterface ip = NetworkInterface.getByName("wlan0");
            macAddr = ip.getHardwareAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macAddr;
    }

}
