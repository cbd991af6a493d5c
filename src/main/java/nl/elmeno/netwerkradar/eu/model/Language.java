/*
 * Reads the device's default locale: getLanguage narrows its language code to en, nl, de, pl or
 * cs, falling back to en, and getCulture gives the locale's full string form, such as nl_NL.
 */
package nl.elmeno.netwerkradar.eu.model;

import java.util.Locale;

public class Language {

  public static final String getLanguage() {
    Locale current = Locale.getDefault();

    String language = current.getLanguage();
    
    if (!"en".equals(language)
        && !"nl".equals(language)
        && !"de".equals(language)
        && !"pl".equals(language)
        && !"cs".equals(language))
      language = "en";

    return language;
  }

  public static final String getDisplayLanguage() {
    Locale current = Locale.getDefault();

    String language = current.getDisplayLanguage();

    return language;
  }

  public static final String getCulture() {
    return "" + Locale.getDefault();
  }
}
