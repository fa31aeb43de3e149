/*
 * Keeps a static reference to the live instance so that other code can close this activity through
 * finishActivity. The reference is set in onCreate and cleared in onDestroy.
 */
package com.elvator.browser;

import android.app.Activity;
import android.os.Bundle;

public class EmptyActivity extends Activity {

	private static EmptyActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }
    
    @Override
    protected void onDestroy() {
        instance = null;
    	super.onDestroy();
    }
    
    public static void finishActivity() {
        // This does nothing when no instance is alive.
        if (instance != null) {
            instance.finish();
        }
    }
    

}
