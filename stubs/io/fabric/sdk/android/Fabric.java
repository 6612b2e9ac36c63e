// Stand-in for Fabric (crash reporting SDK, not served): takes the kits it is given and sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
	/**
	 * Starts no kits.
	 */
	public static void with(Context context, Kit... kits) {
	}
}
