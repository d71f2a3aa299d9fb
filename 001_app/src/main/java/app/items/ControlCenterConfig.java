/*
 * Static configuration: a preference key, a package name, a service class name and an intent
 * action that identify the control-center component, plus the table of selectable languages.
 */
package app.items;

import java.util.LinkedHashMap;

public class ControlCenterConfig {

    public static String showIconKey = "is_show_icon";

    public static String controlCenterPackage = "com.assistivetouch.controlcenter";

    public static String controlCenterService = "com.xhome.service.ControlCenterService";

    public static String showAction = "com.controlcenter.action.show";

    /**
     * Maps locale codes to display names. LinkedHashMap keeps insertion order, so the empty key
     * with "Auto" comes first and the rest follow in code order. The double-brace initializer is
     * an anonymous subclass, filled once when the class loads. Codes containing "-r", such as
     * "zh-rTW", follow Android's resource qualifier form for a region.
     */
    public static LinkedHashMap<String, String> languageNames = new LinkedHashMap<String, String>() {
        {
            put("", "Auto");
            put("ar", "العربية");
            put("bg", "Български");
            put("cs", "Čeština");
            put("da", "Dansk");
            put("de", "Deutsch");
            put("el", "Ελληνικά");
            put("en", "English");
            put("es", "Español (España)");
            put("fr", "Français");
            put("hi", "हिन्दी");
            put("hr", "Hrvatski");
            put("hu", "Magyar");
            put("id", "Bahasa Indonesia");
            put("it", "Italiano");
            put("iw", "עברית");
            put("ja", "日本語");
            put("ko", "한국어");
            put("ms", "Bahasa Melayu");
            put("nl", "Nederlands");
            put("pl", "Polski");
            put("pt", "Português");
            put("pt-rBr", "Português (Brasil)");
            put("ro", "Română");
            put("ru", "P\u0443\u0441\u0441\u043a\u0438\u0439");
            put("sk", "Slovenský");
            put("sl", "Slovenski");
            put("sr", "Српски");
            put("th", "ไทย");
            put("tr", "Türkçe");
            put("uk", "Українська");
            put("vi", "Tiếng Việt");
            put("zh", "中文 (简体)");
            put("zh-rTW", "中文 (繁體)");
        }
    };
}
