/*
 * ADMIN_REFERER is a public, non-final static String that stays null until assigned. getStopFlag
 * returns 0 and getContinueFlag returns 1. generateAdminToken throws
 * UnsupportedOperationException.
 */
package com.esri.arcgis.discovery.admin.util;

import com.esri.arcgis.discovery.admin.store.ConfigStore;

public class AdminTokenUtil{
	public static String ADMIN_REFERER;

	public static String generateAdminToken(ConfigStore store) {
		throw new UnsupportedOperationException();
	}

	public static int getStopFlag() {
		return 0;
	}

	public static int getContinueFlag() {
		return 1;
	}
}
