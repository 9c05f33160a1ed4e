/*
 * Reports true only when the system has an active network and that network is Wi-Fi or mobile. No
 * active network, or any other transport type, gives false.
 */
package app.dedup;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {
	Context context;
	public NetworkChecker(Context context) {
		super();
		this.context = context;
	}
	public boolean isNetworkAvailable(){
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns null when there is no default network; that case falls through to false.
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				return true;
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				return true;
			}
		}
		return false;
	}
}
