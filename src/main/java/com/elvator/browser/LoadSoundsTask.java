package com.elvator.browser;

final class LoadSoundsTask implements Runnable {
    private BrowserActivity activity;

    LoadSoundsTask(BrowserActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        // Forwards to BrowserActivity.loadSounds, passing the activity's mContext.
        BrowserActivity.loadSounds(activity.mContext);
    }
}
