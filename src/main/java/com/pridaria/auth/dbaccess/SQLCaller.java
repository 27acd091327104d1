package com.pridaria.auth.dbaccess;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Runs the named SQL statements of an SQL definition file (the API XML, seed_sql.xml,
 * upgradeSQL.xml) on a connection that the caller hands in, with the values of the caller's
 * parameter map bound as statement parameters.
 * <p>
 * The definition file holds one element with a <code>name</code> attribute per statement; its
 * SQL is either the element's own text or the text of its <code>sql</code> child elements:
 * <pre>
 * &lt;statements&gt;
 *   &lt;statement name="GetUserID"&gt;
 *     &lt;sql&gt;SELECT user_id FROM usm_user WHERE user_login = #user_login#&lt;/sql&gt;
 *   &lt;/statement&gt;
 *   &lt;statement name="RemoveUsersFromGroup"&gt;
 *     &lt;sql&gt;DELETE FROM usm_user_grp_map WHERE group_id = #group_id#&lt;/sql&gt;
 *     &lt;sql server="ORACLE"&gt;...&lt;/sql&gt;
 *   &lt;/statement&gt;
 * &lt;/statements&gt;
 * </pre>
 * A <code>sql</code> element with a <code>server</code> attribute is used only for that data
 * source type (see {@link #setServer(String)}), in place of the ones without the attribute.
 * Several <code>sql</code> elements of one statement run in document order.
 * <p>
 * <code>#name#</code> binds the parameter <code>name</code> as one value.
 * <code>#name[]#</code> binds a list: the elements of a Collection or array, or the
 * comma-separated parts of a String (as in "1,2,3"), each as its own value, e.g.
 * <code>WHERE group_id IN (#group_id[]#)</code>.
 * <p>
 * Result sets and statements stay open for the caller to read until {@link #cleanUp()}.
 */
public class SQLCaller {

	private static Logger logger = Logger.getLogger(SQLCaller.class);

	private static final Pattern PARAMETER = Pattern.compile("#([A-Za-z0-9_.]+)(\\[\\])?#");
	private static final String ATTR_NAME = "name";
	private static final String ATTR_SERVER = "server";
	private static final String ELEMENT_SQL = "sql";

	/** Parsed definition files: file name to (statement name to list of SqlText). */
	private static final Map configMap = new HashMap();

	private String _server = null;
	private List _openStatements = new ArrayList();

	public SQLCaller() {
	}

	/**
	 * Sets the data source type (for instance Configuration.getDataSourceType()) that selects
	 * the server-specific SQL of a statement.
	 */
	public void setServer(String server) {
		_server = server;
	}

	/**
	 * Runs the statement <code>name</code> of the file <code>sqlFile</code> on
	 * <code>conn</code>.
	 * @return the result set of the last SQL of the statement that returns one, or null
	 * when it returns none (updates, inserts, deletes).
	 */
	public ResultSet execute(String sqlFile, Connection conn, String name, Map parameters)
			throws Exception {
		logger.trace("Entering execute(" + sqlFile + ", " + name + ")...");
		ResultSet result = null;
		Iterator it = getSql(sqlFile, name).iterator();
		while (it.hasNext()) {
			String sql = (String) it.next();
			List values = new ArrayList();
			String jdbcSql = prepare(sql, parameters, values, -1);
			logger.debug("SQL [" + name + "]: " + jdbcSql + " " + values);
			PreparedStatement stmt = conn.prepareStatement(jdbcSql);
			_openStatements.add(stmt);
			bind(stmt, values);
			if (stmt.execute()) {
				result = stmt.getResultSet();
			} else {
				logger.debug("Rows changed by [" + name + "]: " + stmt.getUpdateCount());
			}
		}
		return result;
	}

	/**
	 * Runs the statement <code>name</code> once for each of <code>rowCount</code> rows, as one
	 * batch. A parameter holding a Collection or an array gives its i-th element to row i;
	 * any other parameter has the same value on every row.
	 * @return null
	 */
	public ResultSet execute(String sqlFile, Connection conn, String name, Map parameters,
			int rowCount) throws Exception {
		logger.trace("Entering execute(" + sqlFile + ", " + name + ", " + rowCount + ")...");
		Iterator it = getSql(sqlFile, name).iterator();
		while (it.hasNext()) {
			String sql = (String) it.next();
			PreparedStatement stmt = null;
			for (int row = 0; row < rowCount; row++) {
				List values = new ArrayList();
				String jdbcSql = prepare(sql, parameters, values, row);
				if (stmt == null) {
					logger.debug("SQL [" + name + "] x " + rowCount + ": " + jdbcSql);
					stmt = conn.prepareStatement(jdbcSql);
					_openStatements.add(stmt);
				}
				bind(stmt, values);
				stmt.addBatch();
			}
			if (stmt != null) {
				stmt.executeBatch();
			}
		}
		return null;
	}

	/** Closes the statements (and so the result sets) opened since the last clean-up. */
	public void cleanUp() {
		logger.trace("Entering cleanUp()...");
		for (Iterator it = _openStatements.iterator(); it.hasNext();) {
			PreparedStatement stmt = (PreparedStatement) it.next();
			try {
				stmt.close();
			} catch (Exception e) {
				logger.debug("While closing a statement", e);
			}
		}
		_openStatements.clear();
	}

	/** Forgets the parsed definition files, so that the next execute reads them again. */
	public void clearConfigMap() {
		synchronized (configMap) {
			configMap.clear();
		}
	}

	/** Returns the SQL texts of the statement that apply to this caller's server type. */
	protected List getSql(String sqlFile, String name) throws Exception {
		Map statements;
		synchronized (configMap) {
			statements = (Map) configMap.get(sqlFile);
			if (statements == null) {
				statements = load(sqlFile);
				configMap.put(sqlFile, statements);
			}
		}
		List texts = (List) statements.get(name);
		if (texts == null) {
			throw new Exception("SQL statement '" + name + "' is not defined in " + sqlFile);
		}
		List common = new ArrayList();
		List forServer = new ArrayList();
		for (Iterator it = texts.iterator(); it.hasNext();) {
			String[] text = (String[]) it.next();
			if (text[0] == null) {
				common.add(text[1]);
			} else if (_server != null && text[0].equalsIgnoreCase(_server.trim())) {
				forServer.add(text[1]);
			}
		}
		return forServer.isEmpty() ? common : forServer;
	}

	/** Reads a definition file (a file path, else a class path resource). */
	private static Map load(String sqlFile) throws Exception {
		logger.debug("Loading SQL definitions from " + sqlFile);
		InputStream in = null;
		if (sqlFile != null && new File(sqlFile).isFile()) {
			in = new FileInputStream(sqlFile);
		} else if (sqlFile != null) {
			String resource = sqlFile.startsWith("/") ? sqlFile.substring(1) : sqlFile;
			in = SQLCaller.class.getClassLoader().getResourceAsStream(resource);
		}
		if (in == null) {
			throw new Exception("SQL definition file not found: " + sqlFile);
		}
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse(in);
		} finally {
			in.close();
		}
		Map statements = new HashMap();
		NodeList all = doc.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			Element element = (Element) all.item(i);
			if (!element.hasAttribute(ATTR_NAME) || ELEMENT_SQL.equals(element.getTagName())) {
				continue;
			}
			List texts = new ArrayList();
			NodeList children = element.getChildNodes();
			for (int j = 0; j < children.getLength(); j++) {
				Node child = children.item(j);
				if (child.getNodeType() == Node.ELEMENT_NODE
						&& ELEMENT_SQL.equals(((Element) child).getTagName())) {
					Element sql = (Element) child;
					String server = sql.hasAttribute(ATTR_SERVER) ? sql.getAttribute(ATTR_SERVER) : null;
					texts.add(new String[] { server, sql.getTextContent().trim() });
				}
			}
			if (texts.isEmpty()) {
				texts.add(new String[] { null, element.getTextContent().trim() });
			}
			statements.put(element.getAttribute(ATTR_NAME), texts);
		}
		return statements;
	}

	/**
	 * Turns the #name# markers of <code>sql</code> into JDBC markers and collects the values
	 * to bind, in order. With row >= 0, Collection and array values give their element row.
	 */
	private static String prepare(String sql, Map parameters, List values, int row) {
		StringBuffer out = new StringBuffer();
		Matcher m = PARAMETER.matcher(sql);
		while (m.find()) {
			Object value = (parameters == null) ? null : parameters.get(m.group(1));
			String marker;
			if (m.group(2) != null) {
				List list = toList(value);
				StringBuffer markers = new StringBuffer();
				for (int i = 0; i < list.size(); i++) {
					markers.append(i == 0 ? "?" : ", ?");
					values.add(list.get(i));
				}
				// An empty list matches nothing: IN (NULL)
				marker = list.isEmpty() ? "NULL" : markers.toString();
			} else {
				if (row >= 0 && (value instanceof Collection || (value != null && value.getClass().isArray()))) {
					value = toList(value).get(row);
				}
				values.add(value);
				marker = "?";
			}
			m.appendReplacement(out, Matcher.quoteReplacement(marker));
		}
		m.appendTail(out);
		return out.toString();
	}

	private static List toList(Object value) {
		List list = new ArrayList();
		if (value instanceof Collection) {
			list.addAll((Collection) value);
		} else if (value != null && value.getClass().isArray()) {
			for (int i = 0; i < Array.getLength(value); i++) {
				list.add(Array.get(value, i));
			}
		} else if (value != null) {
			String[] parts = value.toString().split(",");
			for (int i = 0; i < parts.length; i++) {
				if (parts[i].trim().length() > 0) {
					list.add(parts[i].trim());
				}
			}
		}
		return list;
	}

	private static void bind(PreparedStatement stmt, List values) throws Exception {
		for (int i = 0; i < values.size(); i++) {
			Object value = values.get(i);
			if (value == null) {
				int type = Types.VARCHAR;
				try {
					ParameterMetaData meta = stmt.getParameterMetaData();
					type = meta.getParameterType(i + 1);
				} catch (Exception e) {
					// the driver does not tell the parameter type; VARCHAR is taken
				}
				stmt.setNull(i + 1, type);
			} else if (value instanceof java.util.Date && !(value instanceof java.sql.Date
					|| value instanceof java.sql.Time || value instanceof java.sql.Timestamp)) {
				stmt.setTimestamp(i + 1, new java.sql.Timestamp(((java.util.Date) value).getTime()));
			} else {
				stmt.setObject(i + 1, value);
			}
		}
	}
}
