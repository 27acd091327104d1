package com.galrotor.management.common.datafiltering.exceptions;

import java.util.List;

/**
 * Helper of the data filtering exceptions.
 */
final class DfExceptionUtil {

    private DfExceptionUtil() {
    }

    /**
     * @return the items of the list as text, separated by ", ".
     */
    static String join(List items) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; items != null && i < items.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(String.valueOf(items.get(i)));
        }
        return sb.toString();
    }
}
