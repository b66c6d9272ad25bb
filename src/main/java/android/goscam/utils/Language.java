/*
 * Maps a locale tag to a Language constant, falling back to en_US for null or unrecognized input.
 */
package android.goscam.utils;

public enum Language {
zh_CN,zh_HK,zh_TW,en_US,en_AU,en_CA,en_GB,en_IE,en_IE_EURO,en_NZ,en_ZA,ja, ja_JP;

public static Language parse(String language) {
    if (language == null) {
        return en_US;
    }
	// A bare "zh" is treated as simplified Chinese.
	if(language.equals("zh"))
    {
    	return Language.zh_CN;
    }
    Language lang;
    try {
        lang = valueOf(language);
    } catch (IllegalArgumentException e) {
        return en_US;
    }
    if (lang == null) {
        return en_US;
    }
    return lang;
}
}
