/*
 * Acts on a click in the speech settings list. Choice-type settings open the matching picker held
 * by the activity. Speed, volume and pitch launch SelectorWidget with a single counter, started
 * for a result under its own request code.
 */
package com.elvator.browser;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.ListItem;
import com.elvator.common.PrefStore;
import com.elvator.common.SelectorWidget;

final class TtsSettingsClickListener implements AdapterView.OnItemClickListener {
    private BrowserActivity activity;

    TtsSettingsClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    public final void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        ListItem item = activity.mItemList.get(pos);
        Intent showSelector;
        switch (item.cmdStrId) {
        case R.string.voicerole:
            // The picker is shown directly, with no request code.
            activity.voiceRoleSetting.show();
            return;
        case R.string.voicespeed:
            // The speed counter runs from 0 to 10 and starts at the stored IvTTSSPEEDValue_b, with
            // 6 as the fallback passed to PrefStore.get. Its result comes back under request code
            // 5.
            showSelector = new Intent(activity.getApplication(), SelectorWidget.class);
            showSelector.putExtra("Selectors", 1);
            showSelector.putExtra("StartValue1", 0);
            int nSpeed = PrefStore.getInstance().get("IvTTSSPEEDValue_b", 6);
            showSelector.putExtra("SpecialForVoiceSpeed_b", true);
            showSelector.putExtra("EndValue1", 10);
            showSelector.putExtra("CurrentValue1", nSpeed);
            showSelector.putExtra("CounterPrompt1", ",请设置发音速度，当前速度为");
            showSelector.putExtra("NextValueWithLimit", true);
            activity.startActivityForResult(showSelector, 5);
            return;
        case R.string.ivTTS_VEMODE:
            activity.vemodeSetting.show();
            return;
        case R.string.ivTTS_SPEAK_STYLE:
            activity.speakStyleSetting.show();
            return;
        case R.string.ivTTS_READ_DIGIT:
            activity.readDigitSetting.show();
            return;
        case R.string.ivTTS_READ_WORD:
            activity.readWordSetting.show();
            return;
        case R.string.ivTTS_VOLUME:
            // The volume counter runs from 1 to 10, unlike speed and pitch which start at 0. It
            // falls back to 8 and uses request code 4.
            showSelector = new Intent(activity.getApplication(), SelectorWidget.class);
            showSelector.putExtra("Selectors", 1);
            showSelector.putExtra("StartValue1", 1);
            int nVolume = PrefStore.getInstance().get("IvTTSVOLUMEValue_b", 8);
            showSelector.putExtra("EndValue1", 10);
            showSelector.putExtra("CurrentValue1", nVolume);
            showSelector.putExtra("CounterPrompt1", ",请设置读屏音量，当前音量为");
            showSelector.putExtra("SpecialForVoiceVolume", true);
            showSelector.putExtra("NextValueWithLimit", true);
            activity.startActivityForResult(showSelector, 4);
            return;
        case R.string.ivTTS_VOICE_PITCH:
            // The pitch counter runs from 0 to 10, falls back to 5 and uses request code 7. Each
            // counter sets its own Special flag extra alongside NextValueWithLimit.
            showSelector = new Intent(activity.getApplication(), SelectorWidget.class);
            showSelector.putExtra("Selectors", 1);
            showSelector.putExtra("StartValue1", 0);
            int nPitch = PrefStore.getInstance().get("IvTTSPITCHValue_b", 5);
            showSelector.putExtra("EndValue1", 10);
            showSelector.putExtra("SpecialForVoicePitch", true);
            showSelector.putExtra("CurrentValue1", nPitch);
            showSelector.putExtra("CounterPrompt1", ",请设置读屏音调，当前音调为");
            showSelector.putExtra("NextValueWithLimit", true);
            activity.startActivityForResult(showSelector, 7);
            return;
        // Any other command id is ignored.
        default:
            return;
        }
    }
}
