/*
 * Callback contract for reporting a recorder's current volume level and its stop.
 */
package newdim.com.dwgview.common.listener;

public interface ViewActivityRecordListener {
    void getRecordVolume(int volume);
    void stopRecord();
}
