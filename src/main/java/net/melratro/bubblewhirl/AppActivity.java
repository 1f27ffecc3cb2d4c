/*
 * Creates both platform bridges after the Cocos2d-x setup in onCreate, and hands every activity
 * result, once Cocos2d-x has seen it, to the Facebook bridge.
 */
package net.melratro.bubblewhirl;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/** The game's activity: starts the Facebook and Google Play bridges that native code calls. */
public class AppActivity extends Cocos2dxActivity {
    private FacebookManager facebookManager_ = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        facebookManager_ = new FacebookManager(this);
        new GooglePlayIABManager(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needs onCreate to have run, since the field stays null until then.
        facebookManager_.onActivityResult(requestCode, resultCode, data);
    }
}
