// Stand-in for UMeng's UMConfigure (analytics SDK): its served build does not load under
// Robolectric (its classes fail bytecode verification), so this plain stand-in takes the calls
// and reports nothing anywhere.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void submitPolicyGrantResult(Context context, boolean granted) {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
