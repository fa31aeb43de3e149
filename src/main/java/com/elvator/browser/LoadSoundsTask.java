package com.elvator.browser;

final class LoadSoundsTask implements Runnable {
    private BrowserActivity activity;

    LoadSoundsTask(BrowserActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        // Forwards to BrowserActivity.access$3100, passing the activity and its mContext.
        BrowserActivity.access$3100(activity, activity.mContext);
    }
}
