/*
 * Static entry point for localized messages. Most createMsg and numeric or date formatting calls
 * pass straight to I18nUtility. The getMsgPattern and MessageFormat paths instead read patterns
 * from bundle names recorded here, loading one ResourceBundle per name and caching that list under
 * the locale list that asked for it. Register bundle names before the first lookup for a locale
 * list, because a cached list is never rebuilt when another name is added.
 */
package com.galrotor.afc.utils.i18n;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.log4j.Logger;

@SuppressWarnings({"unchecked", "deprecation"})
public class I18nMsg {

  private static final Logger logger = Logger.getLogger(I18nMsg.class);

  // Maps a locale list (List equality compares elements, so equal single-locale lists share one
  // entry) to the List of ResourceBundles loaded for it, in the order messageBundlePaths iterated
  // at load time.
  private static Map messageBundleMap = new HashMap();
  // A HashSet, so registering the same name twice keeps one entry, and the order in which bundles
  // are searched follows hash order, not registration order.
  private static Set<String> messageBundlePaths = new HashSet<String>();
  // Guards messageBundlePaths and the building and storing of cached bundle lists.
  final static Object lock = new Object();

  /**
   * Registers message bundles.
   * @param resourceBundleName name representing the set of resource bundles.
   */
  public static void addMessageBundles(String resourceBundleName) {
    // Registration goes to I18nUtility first, then the name is recorded locally for getMsgPattern
    // lookups.
    I18nUtility.addMessageBundles(resourceBundleName);
    synchronized (lock) {
      messageBundlePaths.add(resourceBundleName);
    }
  }

  public static Object createMsg(String key) {
    return I18nUtility.createMsg(key);
  }

  public static Object createMsg(String key, Object arg0) {
    return I18nUtility.createMsg(key, arg0);
  }

  public static Object createMsg(String key, Object arg0, Object arg1) {
    return I18nUtility.createMsg(key, arg0, arg1);
  }

  // From three arguments up, the values are packed into an array in parameter order and passed to
  // the array form of I18nUtility.createMsg.
  public static Object createMsg(String key, Object arg0, Object arg1, Object arg2) {
    Object[] args = new Object[] {arg0, arg1, arg2};

    return I18nUtility.createMsg(key, args);
  }

  public static Object createMsg(String key, Object arg0, Object arg1, Object arg2, Object arg3) {
    Object[] args = new Object[] {arg0, arg1, arg2, arg3};

    return I18nUtility.createMsg(key, args);
  }

  public static Object createMsg(String key, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4) {
    Object[] args = new Object[] {arg0, arg1, arg2, arg3, arg4};

    return I18nUtility.createMsg(key, args);
  }

  public static Object createMsg(String key, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4,
      Object arg5) {
    Object[] args = new Object[] {arg0, arg1, arg2, arg3, arg4, arg5};

    return I18nUtility.createMsg(key, args);

  }

  public static Object createMsg(String key, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4,
      Object arg5, Object arg6) {
    Object[] args = new Object[] {arg0, arg1, arg2, arg3, arg4, arg5, arg6};

    return I18nUtility.createMsg(key, args);
  }

  public static Object createMsg(String key, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4,
      Object arg5, Object arg6, Object arg7) {
    Object[] args = new Object[] {arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7};

    return I18nUtility.createMsg(key, args);

  }

  public static Object createMsg(String key, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4,
      Object arg5, Object arg6, Object arg7, Object arg8) {
    Object[] args = new Object[] {arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8};

    return I18nUtility.createMsg(key, args);
  }

  public static Object createMsg(String key, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4,
      Object arg5, Object arg6, Object arg7, Object arg8, Object arg9) {
    Object[] args = new Object[] {arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9
    };

    return I18nUtility.createMsg(key, args);

  }

  public static Object createMsg(String key, Object[] args) {
    return I18nUtility.createMsg(key, args);
  }

  // Returns a lazy message whose text is produced only when toString runs. Without
  // evaluateOnceOnly it formats on every call. With it, the text is kept together with the locale
  // it was made for. A call in locale en formats and stores; a later call in en reuses it; a call
  // in de sees the locale differ and formats again. The check is repeated inside
  // synchronized(this), so two threads that both miss do not both store.
  public static Object createMsg(final String key, final Object[] args, boolean evaluateOnceOnly) {
    if (evaluateOnceOnly) {
      return new Object() {
        String msg;
        Locale evalLocale;
        public String toString() {
          Locale current = getCurrentLocale();

          if (msg == null || evalLocale == null || !evalLocale.equals(current)) {
            synchronized (this) {
              if (msg == null || evalLocale == null || !evalLocale.equals(current)) {
                msg = format(key, args).toString();
                evalLocale = current;
              }

              return msg;
            }
          }

          return msg;
        }
      };
    }

    return new Object() {
      public String toString() {
        return format(key, args).toString();
      }
    };
  }

  public static Locale getCurrentLocale() {
    return I18nUtility.getLanguageLocaleForCurrentUser();
  }

  // A single-element list of the current user's locale, which is also the cache key for
  // messageBundleMap.
  public static List getCurrentLocales() {
    return Collections.singletonList(I18nUtility.getLanguageLocaleForCurrentUser());
  }

  // Formats through I18nUtility only and does not consult the locally recorded bundles.
  public static StringBuffer format(String key, Object args[]) {
      String msg = I18nUtility.format(key, args);
    return new StringBuffer(msg);
  }

  // When there are no args the raw pattern is returned untouched, with placeholders and quotes
  // left as is. Otherwise every single quote is doubled, so "don't {0}" becomes "don''t {0}" and
  // MessageFormat prints an apostrophe instead of opening a quoted section.
  public static StringBuffer format(String key, Object args[], StringBuffer result, MessageFormat fmt) {
    List locales = getCurrentLocales();

    String messagePattern = getMsgPattern(key, locales);

    if (args == null || args.length == 0)
        return new StringBuffer(messagePattern);
    else {
      // escape single quotes for MessageFormat by doubling them:
      messagePattern = messagePattern.replaceAll("'", "''");
      return formatPattern(messagePattern, args, result, fmt);
    }
  }

  // The locale is set before applyPattern so that number and date subformats are built for it. The
  // one-string constructor would build them for the default locale, hence the placeholder pattern
  // "x" that is then replaced. A passed fmt is changed in place, and the output is appended to
  // result.
  public static StringBuffer formatPattern(String messagePattern, Object args[], StringBuffer result,
      MessageFormat fmt) {
    Locale locale = getCurrentLocale();

    if (fmt == null) {
      if (locale != null) {
        fmt = new MessageFormat("x");
        fmt.setLocale(locale);
        fmt.applyPattern(messagePattern);
      } else {
        fmt = new MessageFormat(messagePattern);
      }
    } else {
      if (locale != null) {
        fmt.setLocale(locale);
      }
      fmt.applyPattern(messagePattern);
    }

    if (result == null) {
      result = new StringBuffer(200);
    }

    return fmt.format(args, result, null);
  }

  public static String getMsgPattern(String key) {
    return getMsgPattern(key, getCurrentLocales());
  }

  // Locales are tried in list order, and the first bundle whose own locale equals the requested
  // one is returned. Asking for fr_CA and getting a bundle whose locale is fr is not exact; the
  // first such bundle is kept as the fallback. A locale with no bundle is skipped through the
  // caught MissingResourceException.
  public static ResourceBundle loadResourceBundle(String resourcePath, List locales) {
      ResourceBundle bestMatch = null;

      if (locales != null && locales.size() > 0) {
          for (Iterator iter = locales.iterator(); iter.hasNext();) {
              final Locale locale = (Locale) iter.next();

              try {
                  ResourceBundle bundle = ResourceBundle.getBundle(resourcePath, locale);

                  if (bundle == null)
                      continue;

                  Locale l = bundle.getLocale();

                  if (!l.equals(locale)) {
                      // found a bundle but not for the specific locale.
                      if (bestMatch == null) {
                          bestMatch = bundle;
                      }

                      continue;
                  }

                  logger.debug("Loaded resource bundle " + resourcePath + " for locale " + locale);

                  return bundle;
              }
              catch (MissingResourceException ignored) {
              }
          }
      }

      // no bundle exactly matching a given locale was found.

      if (bestMatch == null) {
          // no bundle was matching a given locale. Try to load a bundle with default locale:
          bestMatch = ResourceBundle.getBundle(resourcePath, Locale.getDefault());

          // Reached only when no locale found any bundle; if the default locale finds none either,
          // getBundle's MissingResourceException propagates to the caller.
          logger.debug("Loaded resource bundle " + resourcePath + " accepting default locale " + bestMatch.getLocale());
      }
      else {
          // no bundle was accepting a given locale. Using the best match bundle:
          logger.debug("Loaded resource bundle " + resourcePath + " using best matching locale " + bestMatch.getLocale());
      }

      return bestMatch;
  }

  // Bundles are searched in cached order and the first one holding the key wins. A missing key
  // throws MissingResourceException, and a non-String value throws ClassCastException; both are
  // caught so the next bundle is tried.
  public static String getMsgPattern(String key, List locales) {
    Collection bundles = getMessageBundlesForLocales(locales);

    RuntimeException ex = null;
    String msg = null;

    for (Iterator iter = bundles.iterator(); iter.hasNext();) {
      final ResourceBundle messages = (ResourceBundle) iter.next();

      try {
        msg = messages.getString(key);

        if (msg == null)
            continue;

        return msg;
      }
      catch (RuntimeException re) {
        ex = re;
      }
    }

    // If every bundle failed, the last caught exception is rethrown. IllegalArgumentException is
    // thrown only when there were no bundles at all.
    if (ex != null)
      throw ex;

    throw new IllegalArgumentException("Message does not exist in resource bundle " + key);
  }

  // The Object overloads cast before delegating, so a value of another type fails with
  // ClassCastException. formatInteger expects a Long, and the others expect a Double.
  public static Object formatCurrency(Object value) {
    return I18nUtility.formatCurrency((Double) value);
  }

  public static Object formatCurrency(double value) {
    return I18nUtility.formatCurrency(value);
  }

  public static Object formatPercent(Object value) {
    return I18nUtility.formatPercent((Double)value);
  }

  public static Object formatPercent(double value) {
    return I18nUtility.formatPercent(value);
  }

  public static Object formatInteger(Object value) {
    return I18nUtility.formatInteger(((Long)value).longValue());
  }

  public static Object formatInteger(int value) {
    return I18nUtility.formatInteger(value);
  }

  public static Object formatNumber(Object value) {
    return I18nUtility.formatNumber((Double)value);
  }

  public static Object formatNumber(double value) {
    return I18nUtility.formatNumber(value);
  }

  public static Object formatDate(Object date, String pattern) {
    return I18nUtility.formatDate((Date) date);
  }

  // On a cache hit the stored list is returned; on a miss the list is loaded and stored.
  private static Collection getMessageBundlesForLocales(List locales) {
      Collection bundles;
      if ((bundles=(Collection)messageBundleMap.get(locales)) == null)
          return loadMessageBundlesForLocales(locales);

      return bundles;
  }

  // Threads that miss at the same time each rebuild the list in turn, and the last one stored
  // replaces the earlier. If any loadResourceBundle call throws, nothing is cached for these
  // locales.
  private static Collection loadMessageBundlesForLocales(final List locales) {
      List bundles;

      synchronized (lock) {
          bundles = new ArrayList(messageBundlePaths.size());

          for (final String resourcePath: messageBundlePaths) {
              ResourceBundle rb = loadResourceBundle(resourcePath, locales);

              bundles.add(rb);
          }

          messageBundleMap.put(locales, bundles);
      }

      return bundles;
  }

}
