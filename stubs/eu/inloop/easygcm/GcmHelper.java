// Stand-in for easygcm's GcmHelper, the push service's client: no push service can be reached
// here, so nothing registers and the registration id stays empty.
package eu.inloop.easygcm;

import android.app.Activity;
import android.content.Context;

public final class GcmHelper {

    private GcmHelper() {
    }

    public static void init(Activity activity) {
    }

    public static String getRegistrationId(Context context) {
        return "";
    }
}
