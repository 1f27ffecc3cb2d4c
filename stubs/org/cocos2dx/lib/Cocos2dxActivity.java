// Stand-in for the cocos2d-x engine's activity, which is not rebuilt here: only the members that
// the game's Java side calls.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {
    private static Context context_ = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context_ = this;
    }

    public static Context getContext() {
        return context_;
    }

    /** Runs the work later on the main looper, which stands in for the GL thread; never at once. */
    public void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
