/*
 * Callback receiving the new language and the font name that LocaleManager.getFontFile picks for
 * it.
 */
package com.taltavik.localization;

public interface LocaleListener {


    void onLocaleChanged(LocaleManager.Language lang, String fontFile);

}
