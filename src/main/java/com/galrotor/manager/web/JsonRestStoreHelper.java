package com.galrotor.manager.web;

import com.galrotor.manager.utils.StringUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Defines common attributes and parameters for JSON implementation.
 */
public class JsonRestStoreHelper {

    public static final String DATA_TYPE_JSON = "json";
    public static final String UTF_8 = "UTF-8";
    public static final String SORT_PARAM = "sortBy";
    public static final String RANGE_SYMBOL = ":";
    public static final String ACTION = "action";
    public static final String COMMAND = "cmd";
    public static final String REQUEST_RANGE = "Span";
    public static final String REQUEST_RANGE_2 = "X-Range";
    public static final String RESULTS_RANGE = "Content-Range";
    public static final String LIST = "list";
    public static final String TIME = "time";
    public static final String EMAIL = "email";
    public static final String DELETE = "delete";
    public static final String ENABLE = "enable";
    public static final String DISABLE = "disable";    
    public static final String VIEW = "view";
    public static final String DELETE_ALL = "delete_all";
    public static final String MARK_AS_READ = "mark_as_read";
    public static final String MARK_ALERT_AS_READ = "mark_alert_as_read";
    public static final String CANCEL = "cancel";
    public static final String DATA_TYPE = "datatype";
    public static final String UNREAD = "unread";
    public static final String LIST_ALL = "listAll";
    public static final String SAVE = "save";
    
    private static final Logger LOGGER = Logger.getLogger(JsonRestStoreHelper.class);

    /**
     * POJO to hold the start, end and count parameters defined by the
     * jsonRest protocol.
     */
    public static final class Range {

        /**
         * -1 marks an unset value; a Range that failed to parse or had no header keeps all three
         * at -1.
         */
        private int start = -1;
        private int end = -1;
        private int count = -1;

        void setStart(int start) {
            this.start = start;
        }

        void setEnd(int end) {
            this.end = end;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }

        public int getCount() {
            // Inclusive span: start 0, end 24 gives 25. When end is not above start, end itself is
            // returned, so start 5, end 5 gives 5 and an unset range gives -1.
            int count = end;
            if (end > start) {
                count = end - start + 1;
            }
            return count;
        }

    }

    /**
     * This method extract the value of the Range parameter defined in the
     * JsonRest protocol. It parses the string entry and set the start and end
     * values. The range string follows the pattern items=start-end.
     * 
     * @param req
     *            The http request containing the requested range.
     * @return Range instance with the parsed start and end values.
     * 
     */
    public static Range getRequestedRange(HttpServletRequest req) {
        // The Span header is preferred; X-Range is consulted only when Span is missing or blank.
        String requestRangeStr = req.getHeader(REQUEST_RANGE);
        if (StringUtil.isBlank(requestRangeStr)) {
            requestRangeStr = req.getHeader(REQUEST_RANGE_2);
        }
        Range result = new Range();
        // substring(6) drops the "items=" prefix; the length check requires at least "items=" plus
        // two characters, e.g. "items=0-24" gives start 0, end 24.
        if (!StringUtil.isBlank(requestRangeStr) && requestRangeStr.length() > 7 ) {
            requestRangeStr = requestRangeStr.substring(6);
            try {
                // A value with no '-' makes indexOf return -1 and substring throw
                // StringIndexOutOfBoundsException, which this catch does not handle.
                result.start = Integer.parseInt(requestRangeStr.substring(0,requestRangeStr.indexOf('-')));
                result.end = Integer.parseInt(requestRangeStr.substring(requestRangeStr.indexOf('-')+1));
            } catch (NumberFormatException nfe) {
                LOGGER.warn("Error parsing the range value, returning default value [-1, -1]");
                // On a malformed number the partly filled result is discarded so callers always
                // see the default [-1, -1].
                result = new Range();
                LOGGER.error (nfe);
            }
        }
        return result;
    }

    /**
     * This method extract the sorting properties defined by the JsonRest
     * protocol. It parses the sortBy parameter to get the properties to sort
     * by and whether each is sorted in ascending order.
     * 
     * @param req
     *            The http request containing the request information.
     * @return Map of the ordering properties defined by the request to their
     *         ascending flag.
     */
    public static Map<String, Boolean> getSortProperties(HttpServletRequest req) {
        Map<String,Boolean> sortCriteria = new LinkedHashMap<String, Boolean>();
        Boolean sortOrderAsc = true;
        String sortField = null;
        String sortInfoStr = req.getParameter(SORT_PARAM);
        if (!StringUtil.isBlank(sortInfoStr)) {
            String[] fieldSortInfoStr = sortInfoStr.split(",");
            for (int i = 0; i < fieldSortInfoStr.length; i++) {
                // Each entry carries a one-character direction prefix: "-name" sorts descending,
                // "+name" ascending. The first character is always dropped, so an entry without a
                // prefix loses its first letter.
                sortOrderAsc = !fieldSortInfoStr[i].startsWith("-");
                sortField = fieldSortInfoStr[i].substring(1);
                // A LinkedHashMap keeps insertion order, so the priority of multiple sort fields is
                // preserved; a repeated field keeps its first position and its last direction.
                sortCriteria.put(sortField, sortOrderAsc);
            }
        }
        return sortCriteria;
    }
}
