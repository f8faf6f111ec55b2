// Stand-in for the Baidu map SDK's coordinate converter: no datum shift, the point is returned unchanged.
package com.baidu.mapapi.utils;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class CoordinateConver {
	public static GeoPoint fromWgs84ToBaidu(GeoPoint point) {
		return point;
	}
}
