/*
 * Routes static permission-related calls to one of two implementations. Below M, checkPermission
 * always returns 1 and resolveName always returns null, whatever the arguments.
 */
package app.dedup;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.AppOpsManagerCompat;

/**
 * Picks an implementation once, when the class loads, based on API level. On M and above, calls go
 * to AppOpsManagerCompat.
 */
public final class PermissionCompat {
	/**
	 * Declared as LegacyImpl so either implementation fits. It is assigned once in the static
	 * initializer and never reassigned, so every call in the process takes the same branch.
	 */
	private static LegacyImpl impl;
	static {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			impl = new ModernImpl();
		} else {
			impl = new LegacyImpl();
		}
	}

	public static int checkPermission(Context context, String permName, String pkgName) {
		return impl.checkPermission(context, permName, pkgName);
	}

	public static String resolveName(String perm) {
		return impl.resolveName(perm);
	}

	static class LegacyImpl {
		public int checkPermission(Context context, String permName, String pkgName) {
			return 1;
		}

		public String resolveName(String name) {
			return null;
		}
	}

	static class ModernImpl extends LegacyImpl {
		@Override
		public int checkPermission(Context context, String permName, String pkgName) {
			// noteProxyOp expects an app-op name rather than a permission name; resolveName maps a
			// permission to that op name through permissionToOp.
			return AppOpsManagerCompat.noteProxyOp(context, permName, pkgName);
		}

		@Override
		public String resolveName(String perm) {
			return AppOpsManagerCompat.permissionToOp(perm);
		}
	}
}
