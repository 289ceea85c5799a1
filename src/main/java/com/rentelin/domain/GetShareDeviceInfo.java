/*
 * Groups a shared device's source, registration details, share period and list of rights.
 */
package com.rentelin.domain;

import java.util.ArrayList;

public class GetShareDeviceInfo {
	public String source;
	public DeviceDescriInfo deviceRegiste;
	public SharePeriod sharePeriod;
	public ArrayList<RightInfo> devRight;
}
