// Stand-in for the UPI common library (org.npci.upi.security.services), which no registry serves:
// the channel through which the library sends its results to the app.
package org.npci.upi.security.services;

import android.os.Bundle;
import android.os.ResultReceiver;

public class CLRemoteResultReceiver {

    private final ResultReceiver receiver;

    public CLRemoteResultReceiver(ResultReceiver receiver) {
        this.receiver = receiver;
    }

    void send(int resultCode, Bundle resultData) {
        receiver.send(resultCode, resultData);
    }
}
