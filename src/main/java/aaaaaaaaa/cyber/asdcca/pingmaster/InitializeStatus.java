/*
 * Holds one process-wide initialized flag in a static field, so every instance reads and writes
 * the same value.
 */
package aaaaaaaaa.cyber.asdcca.pingmaster;

import android.util.Log;

public class InitializeStatus {
    static boolean isInit=false;

    public void setInit(boolean init) {
        isInit=init;
        Log.e("a","init is set true");
    }
    public boolean getInit(){
        return isInit;
    }
}
