/*
 * Application class that runs the base setup, then installs MultiDex so classes outside the first
 * dex file can load.
 */
package com.example.terminator.qiblacompass;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

public class multitask extends MultiDexApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
