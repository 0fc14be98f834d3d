package com.wlqq.phantom.library.proxy;

import android.app.Activity;

/**
 * Stand-in for the plug-in framework's base activity, whose host app loads TestActivity and is not
 * had here. A plug-in activity run on its own is a plain Activity, so this adds nothing.
 */
public class PluginInterceptActivity extends Activity {
}
