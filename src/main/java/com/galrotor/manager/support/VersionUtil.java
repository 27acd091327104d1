/*
 * Rewrites a raw version string for display. A form with five numbers is returned as is, a zero
 * interim fix is dropped, and a non-zero one replaces its dotted field with an underscore IF
 * suffix. getDisplayVersion parses the string through Version and splices the original text using
 * the recursive dot finder.
 */
package com.galrotor.manager.support;

import java.util.StringTokenizer;

public class VersionUtil
{
    public static String getDisplayVersion(String versionString)
    {
        int extraIndex = versionString.indexOf(' ');
        String versionStringWithoutExtra = "";
        String extra = "";
        boolean hasExtra = false;
        String returnVersion = "";

        if(extraIndex != -1)
        {
            hasExtra = true;
            extra = versionString.substring(extraIndex + 1).trim();
            versionStringWithoutExtra = versionString
                            .substring(0, extraIndex);
        }

        StringTokenizer tokenizer = new StringTokenizer(
                        versionStringWithoutExtra, Version.SEPARATOR);
        // A string with no space leaves versionStringWithoutExtra empty, which gives -1 here, so
        // only strings carrying extra text can take the early return.
        int noOfDots = tokenizer.countTokens() - 1;

        // No interim fix scenario
        if(noOfDots == 4)
        {
            return versionString;
        }

        Version version = new Version(versionString);
        if(version.getInterimFixAsNumber() == 0)
        {
            // The string is rebuilt with four dots so that Version turns interim fix handling off;
            // 6.1.0.2.0.45 beta comes out as 6.1.0.2.45 beta.
            Version versionWithNoIf = new Version("" + version.getMajor()
                            + "." + version.getMinor() + "."
                            + version.getMaintenance() + "." + version.getPatch()
                            + "." + version.getBuildNumber() + " "
                            + version.getExtra());
            returnVersion = versionWithNoIf.getFullVersion();
        }
        else
        {
            // replace the ".<interimFix>" part with "_IF<nn>"
        	int startIndex = findNthIndexOfChar(versionString, Version.SEPARATOR_AS_CHAR, 4);
        	int endIndex = findNthIndexOfChar(versionString, Version.SEPARATOR_AS_CHAR, 5);

            String firstPartExcludingDot = versionString.substring(0, startIndex);
            String secondPart = versionString.substring(endIndex);
            
            returnVersion = firstPartExcludingDot 
                    + formatFixPackString(version.getInterimFixAsNumber())
                    + secondPart;
        }
        
        return returnVersion;
    }
    
    private static String formatFixPackString(int fp) {
        return Version.INTERIM_FIX_SEPARATOR + Version.INTERIM_FIX_PREFIX +
                String.format("%02d", fp);
    }
    private static int findNthIndexOfChar(String s, char c, int occr) {
        return findNthIndexOfChar(s, 0, c, 0, occr);
    }
    
    /**
     * Searches recursively from just past each dot found; curr counts the matches so far, expected
     * is 1-based, and -1 means there are fewer matches.
     */
    private static int findNthIndexOfChar(String s, int from, 
            char c, int curr, int expected) {
        int index = s.indexOf(c, from);
        if(index == -1)
            return -1;
        
        return (curr+1 == expected) ? index : 
            findNthIndexOfChar(s, index+1, c, curr + 1, expected);
    }
}
