/*
 * Walks the device's network interfaces in the order the system lists them and returns the first
 * IPv4 address that is not a loopback address.
 */
package com.beltalin.easytask.db;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * The device's own address, sent with a registration.
 */
public class GettingIP {

	/** The first IPv4 address that is not a loopback one, or null when there is none. */
	public static String GetHostIp() {
		try {
			for (Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces(); interfaces.hasMoreElements();) {
				for (Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses(); addresses.hasMoreElements();) {
					InetAddress address = addresses.nextElement();
					// IPv6 addresses are skipped even when they are the only ones, so an IPv6-only
					// device yields null.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			// A failure while listing the interfaces also ends in null.
			e.printStackTrace();
		}
		return null;
	}
}
