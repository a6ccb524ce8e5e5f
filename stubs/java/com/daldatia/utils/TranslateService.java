/*
 * A stand-in for the outside machine-translation web service that the classroom's Translate
 * sends chat, question and notice text to. It is not a translator and calls no network: it
 * answers with the text marked with the language asked for, e.g. "[en] 你好", so the screens
 * can show a translation line.
 */
package com.daldatia.utils;

class TranslateService {

    /**
     * @param text the text to translate
     * @param to   target language code ("en" or "zh")
     * @return the "translated" text
     */
    static String translate(String text, String to) {
        return "[" + to + "] " + text;
    }
}
