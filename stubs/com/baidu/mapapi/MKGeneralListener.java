// Stand-in for the Baidu map SDK's callback for network and key-check errors.
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
