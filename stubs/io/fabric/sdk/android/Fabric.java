// Stand-in for Fabric (crash reporting SDK, not served): keeps the kits it is given and sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public final class Fabric {
	private static List<Kit> kits;

	public static void with(Context context, Kit... given) {
		kits = Arrays.asList(given);
	}
}
