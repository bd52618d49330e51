package brasaria.android.charging;

import android.content.Context;

public class Brasaria_GetResId {
	/** The id of the resource of that name and type in the app's package, or 0. */
	public static int GetId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
