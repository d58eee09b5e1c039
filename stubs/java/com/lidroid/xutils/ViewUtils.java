// Stand-in for xUtils 2's ViewUtils (com.lidroid.xutils), which no registry serves (not on Maven Central).
package com.lidroid.xutils;

import android.view.View;

public class ViewUtils {

    // The app declares no xUtils injection annotations (@ViewInject, @OnClick ...), so there is
    // nothing to inject: a no-op.
    public static void inject(Object handler, View view) {
    }
}
