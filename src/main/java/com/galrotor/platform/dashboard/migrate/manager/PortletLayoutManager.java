/*
 * Turns a migrated portlet's column, index and parsed preference map into a dashboard preference
 * carrying width, height, top and left, plus a JSON-like layout string holding the same numbers.
 * managerPortletLayout picks one of three builders by layout: freeform reads pixel values out of a
 * stored style string, one-column stacks by index, and every other layout splits portlets between
 * a left and a right column. The two-column path keeps running tops and counters in instance
 * fields, so placement depends on the order of calls on the same manager instance. A parsed
 * English title, when present, replaces the portlet title.
 */
package com.galrotor.platform.dashboard.migrate.manager;

import com.galrotor.platform.dashboard.datamodel.impl.DashboardPortletPreferences;
import com.galrotor.platform.dashboard.dto.MigrationPortletDTO;
import com.galrotor.platform.dashboard.util.DashboardConstants;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class PortletLayoutManager {

	private static final Logger logger = Logger.getLogger(PortletLayoutManager.class);

	/**
	 * Top of the most recently placed portlet in the left and right columns; both start at 30 and
	 * only grow.
	 */
	long column1TopVal = 30;
	long column2TopVal = 30;
	/**
	 * How many portlets each column has received so far; zero means the next one goes at the
	 * column's starting top.
	 */
	int columnOneCnt = 0;
	int columnTwoCnt = 0;

	/**
	 * It parses the portlet configuration and generate the position and size of portlet in the dashboard configuration
	 * 
	 * @param migrationPortletDTO
	 *            It has the portlet details and parsed configuration
	 * @return It returns the dashobard entity object
	 */
	public DashboardPortletPreferences managerPortletLayout(MigrationPortletDTO migrationPortletDTO, String layoutValue, long createdBy) {
		// Passing null makes the full overload create a fresh preference.
		return managerPortletLayout(null, migrationPortletDTO, layoutValue, createdBy);
	}

	/**
	 * Fills the given preference, or a new admin-defined enabled one when null. Freeform is used
	 * only when parsed preferences with freeform styles exist; otherwise any non one-column layout
	 * falls to the two-column rules.
	 */
	public DashboardPortletPreferences managerPortletLayout(DashboardPortletPreferences preference, MigrationPortletDTO migrationPortletDTO, String layout,
			long createdBy) {

		Map<String, String> parsePortlePreferenceXml = migrationPortletDTO.getParsePortlePreferenceXml();

		if (preference == null) {
			preference = createPreference(createdBy);
		}
		String columnName = migrationPortletDTO.getColumnName();
		int position = migrationPortletDTO.getColumnIndex();

		logger.debug("Upgrading the dashboard layout [" + layout + "] for portlet name [" + migrationPortletDTO.getPortletName() + "] present in column ["
				+ columnName + "] index [" + position + "]");

		if (parsePortlePreferenceXml != null && parsePortlePreferenceXml.get("portlet-freeform-styles") != null && layout.equalsIgnoreCase("freeform")) {
			String styles = parsePortlePreferenceXml.get("portlet-freeform-styles");
			buildFreeFlowColumnDetails(layout, columnName, styles, migrationPortletDTO.getColumnIndex(), preference);
		} else if (layout.equalsIgnoreCase("1_column")) {
			buildOneColumnPreferences(layout, columnName, position, preference, migrationPortletDTO);
		} else {
			buildOtherTwoColumnPreferences(layout, columnName, position, preference, migrationPortletDTO);
		}

		// A parsed English setup title overrides the portlet title and sets the preference type,
		// whichever layout branch ran.
		String liferayName = parsePortlePreferenceXml != null ? parsePortlePreferenceXml.get("portlet-setup-title-en_US") : null;
		if (liferayName != null) {
			preference.setModifiedPortletTitle(liferayName);
			preference.setPreferanceDashboardPortletType(DashboardConstants.PORTLET_PREFERENCE);

		}
		logger.debug("Dashboar portlet layout Preference Detail String is=" + preference.getPortletLayoutDetails());
		return preference;
	}

	/**
	 * It builds portlet preference for multicolumn layout
	 * 
	 * @param layout
	 * @param columnName
	 * @param position
	 * @param preference
	 * @param migrationPortletDTO
	 */
	private void buildOtherTwoColumnPreferences(String layout, String columnName, int position, DashboardPortletPreferences preference,
			MigrationPortletDTO migrationPortletDTO) {

		long width = 625;
		long height = DashboardConstants.height;

		int column = 1;
		// Column names holding 2 or 4 go to the right column and any other name goes to the left,
		// so "column-3" lands in column 1.
		if (columnName.contains("2") || columnName.contains("4")) {
			column = 2;
		}

		long top = calculateTop(position, column);
		long left = calculateLeft(column);
		String styleInfo = populateLayoutString(layout, columnName, position, preference, width, height, top, left);
		preference.setPortletLayoutDetails(styleInfo);

	}

	/**
	 * Fixed x offsets: 15 plus the 625 width set by the caller ends at 640, leaving a 15 pixel
	 * gutter before the right column at 655.
	 */
	private long calculateLeft(int column) {
		if (column == 1) {
			return 15;
		}
		return 655;
	}

	/**
	 * It calculatest top for multicolumn
	 * 
	 * @param position
	 * @param column
	 * @return
	 */
	private long calculateTop(int position, int column) {
		// The first portlet in a column gets the column's start top, and each later one moves that
		// top down by PORTLET_GAP_PIX plus height. For example, the third portlet in the left
		// column gets 30 + 2 × (gap + height). The position argument is not read, so the order of
		// calls decides the stack.
		if (columnOneCnt == 0 && column == 1) {
			columnOneCnt++;
			return column1TopVal;
		} else if (columnTwoCnt == 0 && column == 2) {
			columnTwoCnt++;
			return column2TopVal;
		}
		if (column == 1) {
			columnOneCnt++;
			column1TopVal = column1TopVal + DashboardConstants.PORTLET_GAP_PIX + DashboardConstants.height;
			return column1TopVal;
		} else {
			columnTwoCnt++;
			column2TopVal = column2TopVal + DashboardConstants.PORTLET_GAP_PIX + DashboardConstants.height;
			return column2TopVal;
		}
	}

	/**
	 * Build preferces for single column, stacking portlets by their position
	 * 
	 * @param layout
	 * @param columnName
	 * @param position
	 * @param preference
	 * @param migrationPortletDTO
	 */
	private void buildOneColumnPreferences(String layout, String columnName, int position, DashboardPortletPreferences preference,
			MigrationPortletDTO migrationPortletDTO) {
		long width = DashboardConstants.ONE_COLUMN_WIDTH;
		long height = DashboardConstants.ONE_COLUMN_HEIGHT;
		long top = 30;
		// Indexes 0 and 1 both map to top 30, and an index n above 1 adds n-1 rows of gap plus
		// ONE_COLUMN_HEIGHT. For example, index 3 gets 30 + 2 × gap + 2 × height.
		if (position > 1) {
			top = top + (DashboardConstants.PORTLET_GAP_PIX * (position - 1)) + (DashboardConstants.ONE_COLUMN_HEIGHT * (position - 1));
		}
		long left = 15;
		String styleInfo = populateLayoutString(layout, columnName, position, preference, width, height, top, left);

		preference.setPortletLayoutDetails(styleInfo);

	}

	/**
	 * Fills the placeholder template by plain text replacement and also stores the four numbers on
	 * the preference, so the string and the fields carry the same values. For example, height h,
	 * width 625, top 30 and left 655 give an hwtl part of "h=h,w=625,t=30,l=655".
	 */
	private String populateLayoutString(String layout, String columnName, int position, DashboardPortletPreferences preference, long width, long height,
			long top, long left) {
		String styleInfo = "[{\"layout\":\":layoutVal:\",\"columnInfo\":\":columnVal:\",\"colIdx\":\":positionVal:\",\"hwtl\":{\"h=:heightVal:,w=:widthVal:,t=:topVal:,l=:leftVal:\"}}]";
		styleInfo = styleInfo.replace(":layoutVal:", layout);
		styleInfo = styleInfo.replace(":columnVal:", columnName);
		styleInfo = styleInfo.replace(":positionVal:", position + "");
		styleInfo = styleInfo.replace(":widthVal:", width + "");
		styleInfo = styleInfo.replace(":heightVal:", height + "");
		styleInfo = styleInfo.replace(":topVal:", top + "");
		styleInfo = styleInfo.replace(":leftVal:", left + "");
		preference.setWidth(width);
		preference.setHeight(height);
		preference.setTop(top);
		preference.setLeft(left);
		return styleInfo;
	}

	/**
	 * Build preference for freeflow layout
	 * 
	 * @param layout
	 * @param columnName
	 * @param stylesInformation
	 * @param count
	 * @param preference
	 */
	private void buildFreeFlowColumnDetails(String layout, String columnName, String stylesInformation, int count, DashboardPortletPreferences preference) {
		if (stylesInformation != null) {
			// Style entries arrive joined by "[$NEW_LINE$]". This step and the next turn that
			// separator into ";", and the px unit is then dropped, so
			// "height=300px[$NEW_LINE$]width=400px" becomes "height=300;width=400".
			String heightWidth = stylesInformation.replaceAll("\\$NEW_LINE\\$", "##");

			heightWidth = heightWidth.replaceAll("\\[##\\]", ";");
			heightWidth = heightWidth.replace("px", "");

			setHeightWidthTopLeft(preference, heightWidth);

			// The count passed here is the column index, and the sizes are read back from the
			// preference that setHeightWidthTopLeft has just filled.
			String layoutString = populateLayoutString(layout, columnName, count, preference, preference.getWidth(), preference.getHeight(),
					preference.getTop(), preference.getLeft());

			preference.setPortletLayoutDetails(layoutString);
		}
	}

	private void setHeightWidthTopLeft(DashboardPortletPreferences preference, String heightWidth) {
		HashMap<String, Long> map = getKeyValueMap(heightWidth);

		// Each missing, zero or negative value falls back to its DashboardConstants default; with
		// the example above, top and left take their defaults.
		Long height = map.get("height");
		if (height == null || height <= 0) {
			height = DashboardConstants.height;
		}
		preference.setHeight(height);

		Long width = map.get("width");
		if (width == null || width <= 0) {
			width = DashboardConstants.width;
		}
		preference.setWidth(width);

		Long top = map.get("top");
		if (top == null || top <= 0) {
			top = DashboardConstants.top;
		}
		preference.setTop(top);

		Long left = map.get("left");
		if (left == null || left <= 0) {
			left = DashboardConstants.left;
		}
		preference.setLeft(left);
	}

	/**
	 * Parse portlet height, width, top, left and store it in hasmap
	 * 
	 * @param replaceAll
	 * @return
	 */
	private HashMap<String, Long> getKeyValueMap(String replaceAll) {
		// Each ";" piece is split as key=number. A piece without "=" or with a non-numeric value
		// makes this throw, and a repeated key keeps its last value.
		String[] split = replaceAll.split(";");
		HashMap<String, Long> map = new HashMap<String, Long>();
		String val = null;
		for (int i = 0; i < split.length; i++) {
			val = split[i];
			String[] split2 = val.split("=");
			map.put(split2[0], new Long(split2[1]));
		}
		return map;
	}

	private DashboardPortletPreferences createPreference(Long createBy) {
		DashboardPortletPreferences pref = new DashboardPortletPreferences();
		// New preferences start as admin-defined and enabled, stamped with the creator and the
		// current time.
		pref.setPreferanceUserType(DashboardConstants.PORTLET_ADMIN_DEFINED);
		pref.setPreferanceDashboardPortletType(DashboardConstants.PORTLET_PREFERENCE);
		pref.setStatus(DashboardConstants.PORTLET_ENABLED);
		pref.setCreateBy(createBy);
		pref.setCreateDate(new Date());
		return pref;
	}

}
