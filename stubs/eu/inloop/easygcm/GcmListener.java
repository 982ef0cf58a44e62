// Stand-in for easygcm's GcmListener: what the Application implements to receive push messages
// and a new registration id.
package eu.inloop.easygcm;

import android.os.Bundle;

public interface GcmListener {

    void onMessage(String from, Bundle data, WakeLockRelease wakeLockRelease);

    void sendRegistrationIdToBackend(String registrationId);
}
