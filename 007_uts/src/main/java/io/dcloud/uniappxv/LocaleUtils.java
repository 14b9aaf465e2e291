/*
 * Stores a locale's region tag and script-aware language tag in LocaleTags. applyContextLocale
 * takes the locale from the device-wide configuration and falls back to the context's own
 * configuration. A null context or null locale leaves the tags unchanged.
 */
package io.dcloud.uniappxv;

import android.content.Context;
import android.content.res.Resources;
import android.os.LocaleList;

import java.util.Locale;

public abstract class LocaleUtils {

	public static void applyContextLocale(Context context) {
		Locale locale = null;
		if (context != null) {
			LocaleList configuredLocales = context.getResources().getConfiguration().getLocales();
			LocaleList systemLocales = Resources.getSystem().getConfiguration().getLocales();
			// The first system locale wins, and the context's configured locale is used only when
			// the system list is empty.
			locale = systemLocales.size() > 0 ? systemLocales.get(0) : context.getResources().getConfiguration().locale;
		}
		applyLocale(locale);
	}

	public static void applyLocale(Locale locale) {
		if (locale == null) return;

		// tag: "en-US" / "zh-CN"
		LocaleTags.tag = locale.getLanguage() + "-" + locale.getCountry();

		// languageTag: "en" / "zh-Hans"
		// 有 script 部分（zh-Hans）时追加在 language 之后；否则只用 language
		String script = locale.getScript();
		String language = locale.getLanguage();
		LocaleTags.languageTag =
				language + (script.length() == 0 ? "" : "-" + locale.getScript());
	}
}
