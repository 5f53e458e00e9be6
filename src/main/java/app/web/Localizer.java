/*
 * Manages one current localization for the process, held in static state. initialize sets or
 * switches that current instance, and keeps earlier instances by locale once the locale has
 * changed. translateOrDefault looks up a key in the provider first, then in the loaded properties,
 * then in the resource bundle. The static path helpers insert the current upper-case language code
 * into paths.
 */
package app.web;

import app.slideshow.model.Settings2;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

public class Localizer {

	/**
	 * Maps Locale to Localizer. It is created lazily on the first locale switch and stays null
	 * while only one locale has been used.
	 */
	public static Map instances;
	public static Localizer instance;
	public static Settings2 defaultProvider;
	public int localeIndex;
	public Locale locale = null;
	public ResourceBundle bundle = null;
	public Properties properties = null;
	public String languageCode = null;
	/**
	 * Copies whatever defaultProvider is at construction time. Later changes reach existing
	 * instances only through setProvider.
	 */
	public Settings2 provider = defaultProvider;

	public Localizer(int index, Locale locale, String appName,
			InputStream inputStream) {

		this.localeIndex = index;

		// localeIndex is stored before this check, but a null locale still aborts construction.
		if (locale == null) {
			throw new NullPointerException("locale is null");
		}

		this.locale = locale;
		// For example, German gives "DE". The same form is used by bundleFileNameFor and in the
		// paths.
		languageCode = locale.getLanguage().toUpperCase(Locale.US);

		if (inputStream != null) {
			properties = new Properties();

			// Load errors are printed and construction goes on, so properties may hold only part
			// of the stream's entries, or none.
			try {
				properties.load(inputStream);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
		String bundleName = appName + "LanguageBundle";

		// The bundle name is appName followed by "LanguageBundle". If it is missing, bundle stays
		// null and lookups skip that source.
		try {
			bundle = ResourceBundle.getBundle(bundleName, this.locale);
		} catch (MissingResourceException mre) {
			// ignore - we can use default
		}

	}

	public static Localizer initialize(Locale locale, List languageCodes,
			String appResourcePrefix, InputStream inputStream) {
		// Every element of languageCodes must be a Locale. A locale not in the list gets index 0.
		int localeIndex = 0;
		for (int ii = 0; ii < languageCodes.size(); ++ii) {
			if (((Locale) languageCodes.get(ii)).equals(locale)) {
				localeIndex = ii;
				break;
			}
		}
		if (instance == null) {
			instance = new Localizer(localeIndex, locale, appResourcePrefix,
					inputStream);
		} else {
			// Calling again with the same locale returns the existing instance, and the new
			// inputStream is not read.
			if (!instance.locale.equals(locale)) {
				if (instances == null) {
					instances = new HashMap();
				}
				// Both the previous and the new instance are recorded, so a later switch back
				// still finds the earlier one in the map.
				instances.put(instance.locale, instance);
				instance = new Localizer(localeIndex, locale,
						appResourcePrefix, inputStream);
				instances.put(instance.locale, instance);
			}
		}
		return instance;
	}

	public static Locale getLocale() {
		// Unlike getLanguageCode, which returns null here, this throws when initialize has not
		// run.
		if (instance == null) {
			throw new IllegalStateException("Language not available.");
		}
		return instance.locale;
	}

	public static String getLanguageCode() {
		if (instance == null) {
			return null;
		}
		return instance.languageCode;
	}

	public static String localizePath(String dp) {
		StringBuffer yy = new StringBuffer(dp.length() + 5);
		// dp must be non-empty. With an active language code it must also contain a slash, because
		// the substrings below depend on one being found.
		if (dp.charAt(0) != '/') {
			yy.append("/");
		}
		if (instance != null && instance.languageCode != null) {
			int lastSlash = dp.lastIndexOf("/");
			int slashIndex = dp.lastIndexOf("/", lastSlash - 1);
			// A two-character segment before the last slash is treated as the language code. With
			// "DE", "/docs/EN/page.html" becomes "/docs/DE/page.html", and "/docs/DE/page.html" is
			// returned as it was.
			if (slashIndex != -1 && slashIndex == lastSlash - 3) {
				slashIndex++; // don't include the slash
				String langCode = dp.substring(slashIndex, lastSlash);
				if (!langCode.equals(instance.languageCode)) {
					yy.append(dp.substring(0, slashIndex));
					yy.append(instance.languageCode);
					dp = dp.substring(lastSlash);
				}
			} else {
				// Without such a segment, the code is added as a new directory, so
				// "/docs/page.html" becomes "/docs/DE/page.html".
				yy.append(dp.substring(0, lastSlash + 1));
				yy.append(instance.languageCode);
				dp = dp.substring(lastSlash);
			}
		}
		dp = yy.append(dp).toString();
		return dp;
	}

	public static String localizeDirPath(String dp) {
		StringBuffer yy = new StringBuffer(dp.length());
		if (dp.charAt(0) != '/') {
			yy.append("/"); // must begin with slash
		}
		if (instance != null && instance.languageCode != null) {
			// Replaces the last directory, whatever its length. With "DE", "/docs/img/" becomes
			// "/docs/DE/".
			int lastSlash = dp.lastIndexOf("/");
			String yin = dp.substring(0, lastSlash);
			
			int slashIndex = yin.lastIndexOf("/");
			
			yy.append(dp.substring(0, slashIndex + 1));
			yy.append(instance.languageCode);
			dp = dp.substring(lastSlash);
		}
		dp = yy.append(dp).toString();
		return dp;
	}

	public static String getLanguage() {
		return getLanguageCode();
	}

	public static String bundleFileName(String languageCode) {
		return "LanguageBundle" + "_" + languageCode + ".properties";
	}

	public static String bundleFileNameFor(Locale l) {
		return bundleFileName(l.getLanguage().toUpperCase(Locale.US));
	}

	public static String translate(String key) {
		return translateOrDefault(key, key);
	}

	public static String translateOrDefault(String key, String definedDefault) {
		if (instance == null) {
			return definedDefault;
		}
		Settings2 dp = instance.provider;
		String value = null;
		value = dp == null ? null : dp.localize(key, instance.locale);

		// A provider answer equal to the key counts as missing, and the lookup falls through to
		// properties.
		if (value != null && !value.equals(key)) {
			return value;
		}
		try {
			if (instance.properties != null) {

				value = instance.properties.getProperty(key);
				if (value != null && !value.equals(key)) {
					return value;
				}
			}
		} catch (Exception exep) {
			System.err.println(key);
		}
		try {
			if (instance.bundle != null) {
				// Unlike the earlier sources, a bundle value is returned even when it equals the
				// key. A missing key throws, the key is printed, and definedDefault is used.
				return instance.bundle.getString(key);
			}
		} catch (Exception e) {
			System.err.println(key);
		}
		return definedDefault;
	}

	/**
	 * Also updates the current instance and every stored one, so all locales switch to dp
	 * together.
	 */
	public static void setProvider(Settings2 dp) {
		defaultProvider = dp;
		if (instance != null) {
			instance.provider = dp;
		}
		if (instances == null || instances.size() == 0) {
			return;
		}
		Iterator it = instances.values().iterator();
		while (it.hasNext()) {
			((Localizer) it.next()).provider = dp;
		}
	}

}
