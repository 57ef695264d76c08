/*
 * Maps a language tag to its command number. Only the part before the first hyphen is used, so
 * "en-US" becomes "en", and it is matched case-insensitively against the codes SettingOptions
 * loads. When nothing matches, the list's size is returned instead.
 */
package app.language;

import android.text.TextUtils;

import app.keepalive.SettingOptions;

import java.util.ArrayList;
import java.util.Iterator;

import app.log.AppLog;

public abstract class LanguageIndex {

  public static int indexOf(String str) {
    if (str.contains("-")) {
      str = str.split("-")[0];
    }
    SettingOptions.loadLanguages();
    ArrayList<LanguageBean> list = SettingOptions.SETTING_NOTIFY_APPS;
    Iterator<LanguageBean> it = list.iterator();
    while (it.hasNext()) {
      LanguageBean next = it.next();
      if (TextUtils.equals(next.code.toLowerCase(), str.toLowerCase())) {
        AppLog.logInfoDefault("languageList bean = " + next + "; args code = " + str);
        return next.command;
      }
    }
    return list.size();
  }
}
