/*
 * Lists the web reader's gesture commands. Each one runs its own performAction against the static
 * WebReaderActivity.instance, which must be set before any constant is used. Several actions drive
 * the page by sending script calls through runScript, and several first check that the page has
 * loaded. readingMode is the shared state: AUTO_READ sets it, BACK clears it instead of leaving,
 * and REPORT_CURRENT and CLICK do nothing while it is on. WebPageState supplies the focus text,
 * input text and select value that REPORT_CURRENT and CLICK act on.
 */
package com.elvator.browser;

import android.content.Intent;

import com.elvator.common.Announcer;
import com.elvator.common.ApkInstaller;
import com.elvator.common.gesture.GestureController;

enum WebReaderAction {
    FOCUS_UP() {
        final void performAction() {
            if (WebReaderActivity.instance.checkPageLoaded()) {
                WebReaderActivity.instance.readAdjacent(false);
            }
        }
    },
    FOCUS_DOWN() {
        final void performAction() {
            if (WebReaderActivity.instance.checkPageLoaded()) {
                WebReaderActivity.instance.readAdjacent(true);
            }
        }
    },
    PAGE_UP() {
        final void performAction() {
            if (WebReaderActivity.instance.checkPageLoaded()) {
                String script;
                // The constant picks the previous-page or next-page script.
                if (this == PAGE_UP) {
                    script = "IDEAL_DOM_GET_PREVPAGE();";
                } else {
                    script = "IDEAL_DOM_GET_NEXTPAGE();";
                }
                WebReaderActivity.instance.runScript(script);
                // After the turn sound, the overlay is hidden and rectTask is posted 10 ms later
                // on the activity's handler.
                BrowserActivity.playSound(BrowserActivity.pageTurnSoundId);
                MyGestureOverlayView.hidden = true;
                WebReaderActivity.instance.handler.postDelayed(WebReaderActivity.instance.rectTask, 10);
            }
        }
    },
    PAGE_DOWN() {
        final void performAction() {
            if (WebReaderActivity.instance.checkPageLoaded()) {
                String script;
                if (this == PAGE_UP) {
                    script = "IDEAL_DOM_GET_PREVPAGE();";
                } else {
                    script = "IDEAL_DOM_GET_NEXTPAGE();";
                }
                WebReaderActivity.instance.runScript(script);
                BrowserActivity.playSound(BrowserActivity.pageTurnSoundId);
                MyGestureOverlayView.hidden = true;
                WebReaderActivity.instance.handler.postDelayed(WebReaderActivity.instance.rectTask, 10);
            }
        }
    },
    SHORTCUT_MENU() {
        final void performAction() {
            // menuPending is set and the soft keyboard hidden before the commands screen starts
            // with request code 2.
            WebReaderActivity.instance.menuPending = true;
            ApkInstaller.hideSoftInput(WebReaderActivity.instance);
            Intent intent = new Intent(WebReaderActivity.instance, WebPageCommandsActivity.class);
            // When the page came from htmlContent or from news, the commands screen gets
            // EnabledQuietQuit set to false.
            if ((WebReaderActivity.instance.htmlContent != null) || (WebReaderActivity.instance.fromNews)) {
                intent.putExtra("EnabledQuietQuit", false);
            }
            WebReaderActivity.instance.startActivityForResult(intent, 2);
        }
    },
    REFRESH_NODES() {
        final void performAction() {
            WebReaderActivity.instance.runScript("INIT_GLOBAL_ALLNODES()");
        }
    },
    AUTO_READ() {
        final void performAction() {
            // Does nothing while already reading. During a load, only the flag is set and the
            // loading prompt spoken. Otherwise the flag and the first ReadNext script wait for
            // speakThen's callback.
            if (!WebReaderActivity.instance.readingMode)
                if (WebReaderActivity.loading) {
                    Announcer.getInstance().speak("正在加载，加载完后自动开始阅读");
                    WebReaderActivity.instance.readingMode = true;
                } else {
                    Announcer.getInstance().speakThen("开始阅读", new Runnable() {
                        public final void run() {
                            WebReaderActivity.instance.readingMode = true;
                            // Each script call carries a fresh id from nextCommandId.
                            WebReaderActivity.instance.runScript("IDEAL_INTERFACE_ReadNext(" + WebReaderActivity.nextCommandId() + ");");
                        }
                    });
                }
        }
    },
    REPORT_CURRENT() {
        final void performAction() {
            if (!WebReaderActivity.instance.readingMode) {
                String focusText = WebPageState.getInstance().getFocusText();
                // Null and empty focus text both lead to the no-text prompt. In either case the
                // TtsParams prefix goes first.
                if ((focusText != null) && (focusText.length() > 0)) {
                    Announcer.getInstance().speakWithMode(TtsParams.getParams() + focusText, 0, null);
                } else {
                    Announcer.getInstance().speakWithMode(TtsParams.getParams() + "当前焦点没有文本信息", 0, null);
                }
            }
        }
    },
    CLICK() {
        final void performAction() {
            if (WebReaderActivity.instance.checkPageLoaded())
                if (!WebReaderActivity.instance.readingMode) {
                    // Current speech is stopped before the click prompt is spoken.
                    Announcer.getInstance().stop();
                    Announcer.getInstance().speak("点击");
                    String inputText = WebPageState.getInstance().getInputText();
                    String comboValue = WebPageState.getInstance().getComboValue();
                    // Both null means the focus is neither an edit field nor a select. The pending
                    // storedValue is filed under the page url before the element is acted on.
                    if ((inputText == null) && (comboValue == null)) {
                        MyGestureOverlayView.hidden = true;
                        WebReaderActivity.instance.handler.postDelayed(WebReaderActivity.instance.rectTask, 10);
                        WebPageState.getInstance().storeValue(WebReaderActivity.instance.webView.getUrl());
                        WebReaderActivity.instance.runScript("IDEAL_INTERFACE_ActOnCurrentElem(" + WebReaderActivity.nextCommandId() + ");");
                    } else {
                        // An edit field is acted on, then focusTask runs 100 ms later. A select opens the
                        // combo picker with request code 5. Both branches can apply.
                        if (inputText != null) {
                            WebReaderActivity.instance.runScript("IDEAL_INTERFACE_ActOnCurrentElem(" + WebReaderActivity.nextCommandId() + ");");
                            WebReaderActivity.instance.handler.postDelayed(WebReaderActivity.instance.focusTask, 100);
                        }
                        if (comboValue != null) {
                            Intent intent = new Intent(WebReaderActivity.instance, BrowserWebPageComboSelect.class);
                            WebReaderActivity.instance.startActivityForResult(intent, 5);
                        }
                    }
                }
        }
    },
    BACK() {
        final void performAction() {
            // On a failed page, or when not reading, BACK goes to onBackPressed. While reading, it
            // only ends reading and speech and stays on the page.
            if (WebReaderActivity.instance.pageFailed) {
                WebReaderActivity.instance.onBackPressed();
            } else {
                if (!WebReaderActivity.instance.readingMode) {
                    WebReaderActivity.instance.onBackPressed();
                    return;
                }
                WebReaderActivity.instance.readingMode = false;
                Announcer.getInstance().stop();
                Announcer.getInstance().speak("停止阅读");
            }
        }
    },
    VIRTUAL() {
        final void performAction() {
            WebReaderActivity.instance.runScript("IDEAL_INTERFACE_GET_VIRTUAL()");
            // The virtual-view script is sent before the gesture controller starts in VIRTUAL_VIEW
            // mode.
            GestureController.start(WebReaderActivity.instance, GestureController.VIRTUAL_VIEW);
        }
    };

    abstract void performAction();
}
