// Stand-in for the Domob ad SDK's manager: only the error codes a failed ad reports.
package cn.domob.android.ads;

public class DomobAdManager {
	public enum ErrorCode {
		NETWORK_ERROR, NO_FILL
	}
}
