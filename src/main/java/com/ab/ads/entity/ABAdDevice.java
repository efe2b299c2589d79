/*
 * Process-wide holder for the device IMEI and OAID strings, created lazily through a nested holder
 * class whose static initializer builds the one instance.
 */
package com.ab.ads.entity;

public class ABAdDevice {
	private String deviceImei;
	private String deviceOaid;

	/**
	 * The JVM initializes this class only on the first getInstance call and only once.
	 */
	private static class InstanceHolder {
		static ABAdDevice INSTANCE = new ABAdDevice();
	}

	public static ABAdDevice getInstance() {
		return ABAdDevice.InstanceHolder.INSTANCE;
	}

	public String getDeviceImei() {
		return deviceImei;
	}

	public void setDeviceImei(String deviceImei) {
		this.deviceImei = deviceImei;
	}

	public String getDeviceOaid() {
		return deviceOaid;
	}

	public void setDeviceOaid(String deviceOaid) {
		this.deviceOaid = deviceOaid;
	}
}
