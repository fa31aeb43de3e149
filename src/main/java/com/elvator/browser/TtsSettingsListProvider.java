package com.elvator.browser;

import com.elvator.common.ItemListProvider;
import com.elvator.common.ListItem;
import com.elvator.common.PrefStore;

final class TtsSettingsListProvider implements ItemListProvider {
    private BrowserActivity activity;

    TtsSettingsListProvider(BrowserActivity activity) {
        this.activity = activity;
    }

    public final void doSomethingWithItemList() {
        boolean curBoolValue;
        String curStringValue;
        int curIntValue;
        activity.mItemList.clear();

        // Exactly eight pickers. The inner loop bound of 8 must match this array's length.
        OptionPicker[] optionPickers = {activity.voiceRoleSetting, activity.vemodeSetting, activity.speakStyleSetting, activity.readDigitSetting, activity.readWordSetting, activity.voiceSpeedSetting, activity.volumeSetting, activity.pitchSetting};
        BrowserActivity browserActivity = activity;
        int[] iArr = activity.ttsSettingIds;
        int length = iArr.length;
        for (int i = 0; i < length; i++) {
            int k = 0;
            // Linear search for the picker whose kind equals the setting's string id. k stays 8
            // when none matches.
            while (k < 8) {
                if (iArr[i] == optionPickers[k].kind) {
                    int curIntValue2;
                    String curStringValue2;
                    // Pickers with neither checkedStates nor codes show their raw stored int, and
                    // only when mode is 1. Otherwise the setting gets no row, because the break
                    // still leaves k below 8.
                    if (optionPickers[k].checkedStates == null && optionPickers[k].codes == null) {
                        if (optionPickers[k].mode == 1) {
                            curIntValue2 = PrefStore.getInstance().get(optionPickers[k].prefKey, Integer.valueOf(optionPickers[k].defaultValue));
                            browserActivity.mItemList.add(new ListItem(iArr[i], browserActivity.getString(iArr[i]), String.valueOf(curIntValue2)));
                        }
                    } else if (optionPickers[k].mode != 0) {
                        // Coded pickers look up the stored int in codes and take the label from
                        // values at the same index.
                        curIntValue = PrefStore.getInstance().get(optionPickers[k].prefKey, Integer.valueOf(optionPickers[k].defaultValue));
                        curStringValue = browserActivity.getString(iArr[i]);
                        // -1 marks that no code matched, and the row then gets a null value text.
                        curIntValue2 = -1;
                        for (int i2 = 0; i2 < optionPickers[k].codes.length; i2++) {
                            if (optionPickers[k].codes[i2] == curIntValue) {
                                curIntValue2 = optionPickers[k].values[i2];
                                break;
                            }
                        }
                        curStringValue2 = curIntValue2 != -1 ? browserActivity.getString(curIntValue2) : null;
                        browserActivity.mItemList.add(new ListItem(iArr[i], curStringValue, curStringValue2));
                    } else {
                        // Boolean pickers use defaultValue as an index into checkedStates.
                        // values[0] labels true and values[1] labels false.
                        curBoolValue = PrefStore.getInstance().get(optionPickers[k].prefKey, Boolean.valueOf(optionPickers[k].checkedStates[optionPickers[k].defaultValue]));
                        curStringValue2 = browserActivity.getString(iArr[i]);
                        curStringValue = browserActivity.getString(optionPickers[k].values[curBoolValue ? 0 : 1]);
                        browserActivity.mItemList.add(new ListItem(iArr[i], curStringValue2, curStringValue));
                    }
                    break;
                } else {
                    k++;
                }
            }
            // settings without a matching picker are listed without a value
            if (k == 8) {
                browserActivity.mItemList.add(new ListItem(iArr[i], browserActivity.getString(iArr[i])));
            }
        }
    }
}
