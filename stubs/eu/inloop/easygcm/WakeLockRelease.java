// Stand-in for easygcm's WakeLockRelease: handed to GcmListener.onMessage with each message.
package eu.inloop.easygcm;

public interface WakeLockRelease {
}
