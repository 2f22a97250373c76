/*
 * Builds an Intent for an activity, targeting a class named like the given one with "OTP" appended
 * when the class loader finds it, and the given class otherwise.
 */
package com.vellanix.idfc;

import android.content.Context;
import android.content.Intent;

public class ActivityUtil {

    // Prefers an "<ActivityName>OTP" variant of the activity when one is present
    private static Class getActivityClass(Context context, Class activityClass) {
        // For example, com.vellanix.idfc.ReSend is looked up as com.vellanix.idfc.ReSendOTP.
        String extClass = activityClass.getName() + "OTP";
        try {
            return Class.forName(extClass);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return activityClass;
        }
    }

    public static Intent createIntent(Context context, Class activityClass) {
        return new Intent(context, getActivityClass(context, activityClass));
    }

}
