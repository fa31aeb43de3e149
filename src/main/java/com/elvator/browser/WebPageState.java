/*
 * Keeps the reader's per-page state in one singleton created on first use. The state is the
 * focused element's text, an edit field's text, a select's value, a value waiting to be stored,
 * and a buffer that collects text fragments. A static map files stored values by key, and
 * getStored and removeStored read and remove them without the instance. A static ServiceConnection
 * keeps the bound RemoteService in service and passes each connect or disconnect on to Announcer.
 */
package com.elvator.browser;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.elvator.common.ApkInstaller;
import com.elvator.common.Announcer;
import com.elvator.remote.RemoteService;
import com.elvator.remote.RemoteServiceStub;

import java.util.HashMap;

public final class WebPageState {
    private static WebPageState instance = null;
    private static HashMap<String, String> store = new HashMap();
    public static RemoteService service = null;
    public static ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is wrapped through RemoteServiceStub.asInterface. On disconnect service
            // becomes null, and Announcer receives the current value in both cases.
            WebPageState.service = RemoteServiceStub.asInterface(iBinder);
            Announcer.getInstance().setService(WebPageState.service, ApkInstaller.context, WebPageState.serviceConnection);
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            WebPageState.service = null;
            Announcer.getInstance().setService(WebPageState.service, ApkInstaller.context, WebPageState.serviceConnection);
        }
    };
    private boolean collecting = false;
    private boolean done = false;
    private String focusText = null;
    private StringBuilder buffer = null;
    private String storedValue = null;
    private String comboValue = null;
    private String inputText = null;

    public final void setInputText(String inputText) {
        this.inputText = inputText;
    }

    /**
     * Turning collecting on starts a fresh buffer seeded with the current focusText, so earlier
     * fragments are dropped. Turning it off keeps the buffer.
     */
    public final void setCollecting(boolean collecting) {
        this.collecting = collecting;
        if (this.collecting) {
            this.buffer = new StringBuilder();
            if (this.focusText != null) {
                this.buffer.append(this.focusText);
            }
        }
    }

    public final String getInputText() {
        return this.inputText;
    }

    public final void setComboValue(String comboValue) {
        this.comboValue = comboValue;
    }

    public final String getComboValue() {
        return this.comboValue;
    }

    public final void setStoredValue(String str) {
        this.storedValue = str;
    }

    /**
     * Only comboValue and inputText are cleared. CLICK treats both being null as an element with no
     * edit field and no select.
     */
    public final void reset() {
        this.comboValue = null;
        this.inputText = null;
    }

    /**
     * Nothing is filed while storedValue is null. storedValue is not cleared here, so a later call
     * files the same value again.
     */
    public final void storeValue(String key) {
        if (this.storedValue != null) {
            store.put(key, this.storedValue);
        }
    }

    public final String getFocusText() {
        return this.focusText;
    }

    public final boolean isCollecting() {
        return this.collecting;
    }

    /**
     * Returns an empty string until a buffer exists.
     */
    public final String getBuffer() {
        if (this.buffer != null) {
            return this.buffer.toString();
        }
        this.buffer = null;
        return "";
    }

    public final void setFocusText(String str) {
        this.focusText = str;
    }

    public final void markDone() {
        this.done = true;
    }

    /**
     * Fragments after the first are joined with a full-width comma: "a" then "b" gives "a，b".
     */
    public final void appendText(String str) {
        if (this.buffer == null) {
            this.buffer = new StringBuilder();
            this.buffer.append(str);
            return;
        }
        this.buffer.append('，');
        this.buffer.append(str);
    }

    public static WebPageState getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new WebPageState();
        return instance;
    }

    public final boolean isDone() {
        return this.done;
    }

    public static String getStored(String key) {
        // An absent key gives null.
        return store.containsKey(key) ? store.get(key) : null;
    }

    public static void removeStored(String key) {
        store.remove(key);
    }
}
