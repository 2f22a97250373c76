/*
 * An activity that only runs the platform's default creation and sets no content view.
 */
package com.vellanix.idfc;

import android.app.Activity;
import android.os.Bundle;

public class ReSend extends Activity {

    @Override
    protected void onCreate(Bundle onSavedInstanceState) {
        super.onCreate(onSavedInstanceState);
    }
}
