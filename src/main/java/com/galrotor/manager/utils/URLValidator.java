package com.galrotor.manager.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * patt is public and compiled once. Pattern objects are immutable, so the shared instance can be
 * used from many threads.
 */
public class URLValidator {
	
    /**
     * The string must start with http, https or jdbc. The second character class also allows
     * spaces, apostrophes and square brackets, which the first class does not.
     */
    private static final String regex="^(http|https|jdbc)[-a-zA-Z0-9+&@#/%?=~_|!:,.;^]*[-a-zA-Z0-9+&@#/%?=~_|^'.\\[\\] ]+";
    public static final Pattern patt = Pattern
			.compile(regex);

    /**
     * To match all the xss Chars , in the list check if the url has those	
     * @param str - String to be verified
     * @return true if none of the listed strings is present, false otherwise.
     */
    public static boolean checkValidForXSSChars(String str) {
    
    	//list of all the cross site scrpt chars
    	final String[] xssList = { "<BGSOUND", "<LAYER", "<XSS", "<A", "<ABBR",
    			"<ACRONYM", "<ADDRESS", "<APPLET", "<AREA", "<ARTICLE", "<ASIDE",
    			"<AUDIO", "<B", "<BASE", "<BASEFONT", "<BDI", "<BDO", "<BIG",
    			"<BLOCKQUOTE", "<BODY", "<BR", "<BUTTON", "<CANVAS", "<CAPTION",
    			"<CENTER", "<CITE", "<CODE", "<COL", "<COLGROUP", "<DATALIST",
    			"<DD", "<DEL", "<DETAILS", "<DFN", "<DIALOG", "<DIR", "<DIV",
    			"<DL", "<DT", "<EM", "<EMBED", "<FIELDSET", "<FIGCAPTION",
    			"<FIGURE", "<FONT", "<FOOTER", "<FORM", "<FRAME", "<FRAMESET",
    			"<HEAD", "<HEADER", "<HGROUP", "<H1", "<H6", "<HR", "<HTML",
    			"<I", "<IFRAME", "<IMG", "<INPUT", "<INS", "<KBD", "<KEYGEN",
    			"<LABEL", "<LEGEND", "<LI", "<LINK", "<MAIN", "<MAP", "<MARK",
    			"<MENU", "<MENUITEM", "<META", "<METER", "<NAV", "<NOFRAMES",
    			"<NOSCRIPT", "<OBJECT", "<OL", "<OPTGROUP", "<OPTION",
    			"<OUTPUT", "<P", "<PARAM", "<PRE", "<PROGRESS", "<Q", "<RP",
    			"<RT", "<RUBY", "<S", "<SAMP", "<SCRIPT", "<SECTION", "<SELECT",
    			"<SMALL", "<SOURCE", "<SPAN", "<STRIKE", "<STRONG", "<STYLE",
    			"<SUB", "<SUMMARY", "<SUP", "<TABLE", "<TBODY", "<TD",
    			"<TEXTAREA", "<TFOOT", "<TH", "<THEAD", "<TIME", "<TITLE",
    			"<TR", "<TRACK", "<TT", "<U", "<UL", "<VAR", "<VIDEO", "<WBR",
    			"document.cookie", "alert(" 
    			
    			}; 

        // A null input returns true, so callers must reject null themselves.
        if (str != null) {    	

            String newStr = str.toUpperCase();
            //remove the spaces , if present
            newStr = newStr.replaceAll(" ","");            
            for (int i = 0; i < xssList.length; i++) {
            	String string = xssList[i];
                // compare in upper case, as the input was upper-cased
                if (newStr.contains(string.toUpperCase())) {
                    return false;
                }                
            }
        }
        return true;
    }
    
	/**
	 * A null url throws a NullPointerException, which is caught and returns false.
	 */
	public static boolean IsURLMatch(String url) {
	
		try {
			
			// Replace the Js Script %3A with : and %2F with / so that it matches
			// With valid pattern, again if after replace if any character or js
			// script is present then it would not match the pattern and return
			// false

			url = url.replaceAll("%3A", ":");
			url = url.replaceAll("%2F", "/");		
			
			Matcher matcher = patt.matcher(url);
			// matches() requires the entire string to fit the pattern, not just a prefix.
			return matcher.matches();

		} catch (RuntimeException e) {
			return false;
		}
	}  
   

}
