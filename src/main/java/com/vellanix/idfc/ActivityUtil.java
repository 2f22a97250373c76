package com.vellanix.idfc;

import android.content.Context;
import android.content.Intent;

public class ActivityUtil {

    // Prefers an "<ActivityName>OTP" variant of the activity when one is present
    private static Class getActivityClass(Context context, Class activityClass) {
        String extClass = activityClass.getName() + "OTP";
        try {
            Class clazz = Class.forName(extClass);
            return clazz;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return activityClass;
        }
    }

    public static Intent createIntent(Context context, Class activityClass) {
        Class subActivityClass = getActivityClass(context, activityClass);
        Intent intent = new Intent(context, subActivityClass);
        return intent;
    }

}
