/*
 * Loads seed rows from an XML document into the id-tracking, user, application, function and
 * object-type tables, using named statements that SQLCaller looks up in a separate SQL XML file.
 * load() resolves both file paths, parses the seed document into _inputDoc and opens one
 * connection with autocommit off. It then runs the five loaders in a fixed order, commits once,
 * and rolls back if any of them throws. Each loader finds its section element, reads its table's
 * running max id, and for each child element either updates the existing row or inserts one with
 * the next id. The loaders share _inputDoc, _sqlCaller, _conn and _seedSQLFile, which only load()
 * sets, so they must not run before it.
 */
package com.pridaria.auth.install;

import com.pridaria.auth.dbaccess.DBConnection;
import com.pridaria.auth.dbaccess.DBConnector;
import com.pridaria.auth.dbaccess.SQLCaller;
import com.pridaria.auth.util.Configuration;
import com.galrotor.manager.web.auth.util.InitConfig;
import com.galrotor.manager.utils.SecurityProvider;

import java.io.FileInputStream;
import java.sql.Date;
import java.sql.ResultSet;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * seeding will load/update the tables in the database using the xml seed
 * data file, path and name are given by the value of property
 * seedDataFile.  The seed xml file has loading instructions on what is
 * to be put into the respective tables.
 *
 * There is a section on setting max id for the tables; this
 * is used for determining the next unused id and is
 * updated as records are loaded.
 *
 * Seeding can be run repetitively, existing rows are updated
 * instead of being inserted again.
 *
 */
public class Seed {

	private static Logger logger = Logger.getLogger(Seed.class.getName());



	/**
	 * Compared case-insensitively with each app_association attribute; on a match the app name
	 * becomes "", so the no-application lookup statements (the ones ending in 2) are used instead.
	 */
	protected static final String ALL_APPS = "ALL_APPS";

	/**
	 * Default file and subdirectory names, used only when Configuration returns no path for the
	 * seed data or SQL file.
	 */
	protected static final String SEED_DEFAULT_DATA_FILE = "seed.xml";
	protected static final String SEED_DEFAULT_SQL_FILE = "seed_sql.xml";
	protected static final String SEED_DEFAULT_SUBDIR = "install";

	protected static final String ELEMENT_APPS = "applications";
	protected static final String ELEMENT_APP = "application";

	protected static final String ELEMENT_FUNCS = "functions";
	protected static final String ELEMENT_FUNC = "function";

	protected static final String ELEMENT_OTYPES = "object_types";
	protected static final String ELEMENT_OTYPE = "object_type";

	protected static final String ELEMENT_TABLE_IDS = "table_ids";
	protected static final String ELEMENT_TABLE_ID = "table_id";

	protected static final String ELEMENT_USERS = "users";
	protected static final String ELEMENT_USER = "user";

	protected static final String ATTR_APP_ASSOC = "app_association";
	protected static final String ATTR_NAME = "name";
	protected static final String ATTR_DESC = "description";
	protected static final String ATTR_COLUMN = "column";
	protected static final String ATTR_FNAME = "fname";
	protected static final String ATTR_LNAME = "lname";
	protected static final String ATTR_DNAME = "display_name";


	protected static final String ELEMENT_ROOT = "asm_seed";

	/**
	 * These are keys naming statements inside the SQL XML file, not SQL text; each is passed as
	 * the statement name to SQLCaller.execute along with the current parameter map.
	 */
	protected static final String EXIST_IN_APP_TABLE = "GetAppId";
	protected static final String EXIST_IN_USM_ID_TABLE = "GetMaxID";
	protected static final String EXIST_IN_USER_TABLE = "GetUserId";
	protected static final String EXIST_IN_FUNC_TABLE = "GetFuncId";
	protected static final String EXIST_IN_FUNC_TABLE2 = "GetFuncId2"; //no app
	protected static final String EXIST_IN_OTYPE_TABLE = "GetOTypeId";
	protected static final String EXIST_IN_OTYPE_TABLE2 = "GetOTypeId2"; //no app

	protected static final String INSERT_USM_ID_TABLE = "InsertMaxID";
	protected static final String INSERT_USER_TABLE = "SaveNewUser";
	protected static final String INSERT_FUNC_TABLE = "SaveNewFunction";
	protected static final String INSERT_APP_TABLE = "SaveNewApplication";
	protected static final String INSERT_OTYPE_TABLE = "SaveNewObjectType";


	protected static final String UPDATE_USER_TABLE = "UpdateUser";
	protected static final String UPDATE_OTYPE_TABLE = "UpdateOType";
	protected static final String UPDATE_APP_TABLE = "UpdateApp";
	protected static final String UPDATE_FUNC_TABLE = "UpdateFunc";


	/**
	 * All four table-specific max-id names resolve to the same "GetMaxID" statement; the loaders
	 * tell them apart only by the "table_name" entry already in the parameter map.
	 */
	protected static final String MAX_ID_USER = "GetMaxID";
	protected static final String MAX_ID_UPDATE = "UpdateMaxID";
	protected static final String MAX_ID_APP = "GetMaxID";
	protected static final String MAX_ID_FUNC = "GetMaxID";
	protected static final String MAX_ID_OTYPE = "GetMaxID";




	/**
	 * Parsed seed document, set in load(); every loader reads its section from here and would fail
	 * with a NullPointerException if called first.
	 */
	protected Document _inputDoc = null;

	protected SQLCaller _sqlCaller = null;

	protected DBConnector _connector = null;
	/**
	 * One connection shared by every loader, so all inserts and updates fall into the single
	 * transaction that load() commits or rolls back.
	 */
	protected DBConnection _conn = null;

	/**
	 * Path of the SQL statement file handed to every SQLCaller.execute call; set in load() from
	 * configuration or the default.
	 */
	protected String _seedSQLFile = "";


	/**
	 * perform the loading of the seed data into the DB
	 *
	 * @throws Exception
	 */
	public void load() throws Exception {

		// A configured non-blank path is used as given; otherwise the path is built from the
		// application root, for example root "/opt/app/" gives "/opt/app/install/seed.xml".
		String xmlFile = Configuration.getSeedDataFile();

		String root ="";

		String sep = System.getProperty("file.separator");

		if ((xmlFile != null) && (xmlFile.trim().length() != 0)) {

		} else {
			root = Configuration.getApplicationRoot();

			if ((root == null) || (root.trim().length() == 0)) {
				// A blank application root falls back to the parent directory, so on a "/"
				// separator the seed file becomes "../install/seed.xml".
				root = "../";
			}

			xmlFile = root
			+ SEED_DEFAULT_SUBDIR + sep + SEED_DEFAULT_DATA_FILE;
		}


		// A missing file throws here, before any SQLCaller or database work starts.
		FileInputStream fileInputStream = new FileInputStream(xmlFile);

		logger.debug("loading xml doc for Seed:" +xmlFile);

		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();

		// do not resolve external entities or DTDs from the seed file
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		docBuilderFactory.setExpandEntityReferences(false);

		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();

		_inputDoc = docBuilder.parse(fileInputStream);

		// Merges adjacent text nodes; the loaders still skip every non-element child, so
		// whitespace between elements is ignored.
		_inputDoc.getDocumentElement().normalize();

		_seedSQLFile = Configuration.getSeedSqlFile();
		// The SQL statements file falls back to root, "install", separator,
		// "seed_sql.xml".
		if ((_seedSQLFile == null) || (_seedSQLFile.length() == 0)) {
			// If the seed data path came from configuration, root is still "" here, so this
			// default is the relative path "install" + sep + "seed_sql.xml".
			_seedSQLFile = root + SEED_DEFAULT_SUBDIR  + sep
			+ SEED_DEFAULT_SQL_FILE;
		}

		_sqlCaller = new SQLCaller();

		/*
		 * clear any left over stuff
		 */
		_sqlCaller.clearConfigMap();

		try {
			_connector = new DBConnector();
			_conn = _connector.getConnection();

			//we need to make sure that it is NOT autocommit
			_conn.conn.setAutoCommit(false);

			// _loadTableIDs goes first because each later loader throws unless the GetMaxID query
			// for its table returns a row. Applications load before functions and object types
			// because those two look up app_id by application name.
			_loadTableIDs();
			_loadUsers();

			_loadApplications();
			_loadFunctions();
			_loadObjectTypes();

			/*
			 * finished with all updates commit the changes
			 */
			_conn.conn.commit();
			// The connection is released only after the commit succeeds; on the error path the
			// catch block releases it after the rollback instead.
			_connector.releaseConnection(_conn);


		} catch (Exception e) {
			// _conn stays null if DBConnector or getConnection failed, and then there is nothing
			// to roll back. Otherwise the rollback discards every loader's work so far, and the
			// exception is rethrown to the caller.
			if (_conn != null) {
				_conn.conn.rollback();
				_connector.releaseConnection(_conn);
			}
			throw e;
		} finally {
			// Runs on both success and failure, after the connection has already been committed or
			// rolled back.
			_sqlCaller.cleanUp();
		}

	}


	/**
	 * Makes sure each table listed under table_ids has a max-id row by inserting one with max_id
	 * "0" when the existence query finds none. Existing rows are left as they are, so a rerun
	 * never resets a counter.
	 */
	protected void _loadTableIDs() throws Exception {

		NodeList topNode = _inputDoc.getElementsByTagName(ELEMENT_TABLE_IDS);

		Node node = null;

		// Only the first table_ids element in the document is used; when there is none, the whole
		// seed aborts and load() rolls back.
		if ((topNode != null)
				&& (topNode.item(0) != null)) {

			node = topNode.item(0);

		} else {
			throw new Exception(ELEMENT_TABLE_IDS
					+ " needs to be set in seed xml file");
		}

		String name = "";
		String column = "";

		HashMap parameters = new HashMap();


		ResultSet rs = null;

		Node n = null;
		// Iterates over every child node, including whitespace text nodes, but only element nodes
		// are processed.
		for (int x = 0; x < node.getChildNodes().getLength(); x++) {

			name = "";
			column = "";

			n = node.getChildNodes().item(x);

			if (n.getNodeType() == Node.ELEMENT_NODE) {

				// getNamedItem returns null for an absent attribute, so a child without "name" or
				// "column" throws a NullPointerException and aborts the load.
				name = n.getAttributes().getNamedItem(ATTR_NAME)
				.getNodeValue();

				column = n.getAttributes().getNamedItem(ATTR_COLUMN)
				.getNodeValue();

				parameters.put("table_name", name);
				parameters.put("table_key", column);
				parameters.put("max_id", "0");

				rs = _sqlCaller.execute(_seedSQLFile, _conn.conn,
						EXIST_IN_USM_ID_TABLE, parameters);

				// A row from the existence query means the table is already registered, and
				// nothing is written.
				if ((rs != null) && (rs.next())) {
					logger.info(name + ":" + column
							+ " already exists in USMIdTable");

				} else {

					rs = _sqlCaller.execute(_seedSQLFile, _conn.conn,
							INSERT_USM_ID_TABLE, parameters);

				}

			}

		}

	}

	/**
	 * Upserts users by login, and unlike the other loaders it writes the max id back after every
	 * single insert. For example, with max_id 5 and two new users, ids 6 and 7 are used and
	 * UpdateMaxID runs with 6 and then with 7.
	 */
	protected void _loadUsers() throws Exception {

		NodeList topNode = _inputDoc.getElementsByTagName(ELEMENT_USERS);

		Node node = null;

		if ((topNode != null)
				&& (topNode.item(0) != null)) {

			node = topNode.item(0);

		} else {
			throw new Exception(ELEMENT_USERS
					+ " needs to be set in seed xml file");
		}

		String name = "";
		String fname = "";
		String lname = "";
		int maxId = 0;

		HashMap parameters = new HashMap();

		// This table_name entry stays in the map for the whole loop, so the later UpdateMaxID
		// calls target the usm_user row.
		parameters.put("table_name", "usm_user");

		ResultSet rs = _sqlCaller.execute(_seedSQLFile, _conn.conn,
				MAX_ID_USER, parameters);

		if ((rs != null) && (rs.next())) {

			// Reads the "max_id" column from the first row; without a row the method throws before
			// touching any user.
			maxId = rs.getInt("max_id");
		}
		else {
			throw new Exception("Problem retrieving max id for usm_user table");
		}

		Node n = null;
		for (int x = 0; x < node.getChildNodes().getLength(); x++) {

			name = "";
			fname = "";
			lname = "";

			n = node.getChildNodes().item(x);

			if (n.getNodeType() == Node.ELEMENT_NODE) {

				name = n.getAttributes().getNamedItem(ATTR_NAME)
				.getNodeValue();

				fname = n.getAttributes().getNamedItem(ATTR_FNAME)
				.getNodeValue();

				lname = n.getAttributes().getNamedItem(ATTR_LNAME)
					.getNodeValue();

				parameters.put("user_login", name);
				parameters.put("first_name", fname);
				parameters.put("last_name", lname);

				rs = _sqlCaller.execute(_seedSQLFile, _conn.conn,
						EXIST_IN_USER_TABLE, parameters);

				if ((rs != null) && (rs.next())) {
					logger.info(name
							+ " already exists in USMUserTable - just updating fname and lname");
					// An existing user gets update_by "1" and today's date, along with the first
					// and last name already put in the map.
					parameters.put("update_by", "1");
					parameters.put("update_date", new java.sql.Date((new java.util.Date()).getTime()));

					rs = _sqlCaller.execute(_seedSQLFile, _conn.conn,
							UPDATE_USER_TABLE, parameters);

				} else {

					parameters.put("create_by", "1");
					parameters.put("create_date", new java.sql.Date((new java.util.Date()).getTime()));
					parameters.put("update_by", "1");
					parameters.put("update_date", new java.sql.Date((new java.util.Date()).getTime()));

					// Pre-increment, so the first new user gets stored max plus one.
					parameters.put("user_id", "" + (++maxId));

					// A newly inserted user's password expiration is set to the current date.
					parameters.put("pw_expiration", new java.sql.Date((new java.util.Date()).getTime()));

					rs = _sqlCaller.execute(_seedSQLFile, _conn.conn,
							INSERT_USER_TABLE, parameters);

					// The map now carries this max_id, and it stays there into the next iteration.
					parameters.put("max_id", "" + maxId);

					//update max id value
					rs = _sqlCaller.execute(_seedSQLFile, _conn.conn,
							MAX_ID_UPDATE, parameters);

				}

			}


		}


	}


	/**
	 * Upserts applications by name with description and display name. New rows get consecutive
	 * ids, and the max id is written back once after the loop, even when nothing was inserted.
	 */
	protected void _loadApplications() throws Exception {

		NodeList topNode = _inputDoc.getElementsByTagName(ELEMENT_APPS);

		Node node = null;

		if ((topNode != null)
				&& (topNode.item(0) != null)) {

			node = topNode.item(0);

		} else {
			throw new Exception(ELEMENT_APPS
					+ " needs to be set in seed xml file");
		}

		String name = "";
		int maxId = 0;

		HashMap parameters = new HashMap();

		parameters.put("table_name", "usm_application");

		ResultSet rs = _sqlCaller.execute(_seedSQLFile, _conn.conn,
				MAX_ID_APP, parameters);


		if ((rs != null) && (rs.next())) {

			maxId = rs.getInt("max_id");
		}
		else {
			throw new Exception("Problem retrieving max id for usm_application table");
		}

		String desc = "";
		String dname = "";


		Node n = null;
		for (int x = 0; x < node.getChildNodes().getLength(); x++) {

			name = "";
			desc = "";
			dname = "";

			n = node.getChildNodes().item(x);

			if (n.getNodeType() == Node.ELEMENT_NODE) {

				name = n.getAttributes().getNamedItem(ATTR_NAME)
				.getNodeValue();
				desc = n.getAttributes().getNamedItem(ATTR_DESC)
				.getNodeValue();

				dname = n.getAttributes().getNamedItem(ATTR_DNAME)
				.getNodeValue();

				parameters.put("app_name", name);
				parameters.put("app_desc", desc);
				parameters.put("display_name", dname);

				rs = _sqlCaller.execute(_seedSQLFile, _conn.conn,
						EXIST_IN_APP_TABLE, parameters);

				// An existing application is updated from the app_name, app_desc and display_name
				// in the map; no app_id is assigned on this path.
				if ((rs != null) && (rs.next())) {
					logger.info(name
							+ " already exists in USMApplication - just updating desc and displayname");

					rs = _sqlCaller.execute(_seedSQLFile, _conn.conn,
							UPDATE_APP_TABLE, parameters);

				} else {

					// For example, a stored max of 3 gives the first new application id 4.
					parameters.put("app_id", "" + (++maxId));

					rs = _sqlCaller.execute(_seedSQLFile, _conn.conn,
							INSERT_APP_TABLE, parameters);

				}

			}

		}

		// Written once after the loop with the last id used; with a max of 3 and three new
		// applications this writes "6".
		parameters.put("max_id", "" + maxId);

		//update max id value
		rs = _sqlCaller.execute(_seedSQLFile, _conn.conn,
				MAX_ID_UPDATE, parameters);

	}


	/**
	 * Upserts functions and resolves each app_association to an app_id through the application
	 * lookup. Entries marked ALL_APPS use the no-application lookup, and new ids follow the same
	 * running counter as for applications.
	 */
	protected void _loadFunctions() throws Exception {

		NodeList topNode = _inputDoc.getElementsByTagName(ELEMENT_FUNCS);

		Node node = null;

		if ((topNode != null)
				&& (topNode.item(0) != null)) {

			node = topNode.item(0);

		} else {
			throw new Exception(ELEMENT_FUNCS
					+ " needs to be set in seed xml file");
		}

		String name = "";
		String app = "";
		int maxId = 0;
		int appId = 0;

		HashMap parameters = new HashMap();

		parameters.put("table_name", "usm_function");

		ResultSet rs = _sqlCaller.execute(_seedSQLFile, _conn.conn,
				MAX_ID_FUNC, parameters);

		if ((rs != null) && (rs.next())) {

			maxId = rs.getInt("max_id");
		}
		else {
			throw new Exception("Problem retrieving max id for usm_function table");
		}

		String desc = "";
		String dname = "";

		Node n = null;
		for (int x = 0; x < node.getChildNodes().getLength(); x++) {

			name = "";
			desc = "";
			app = "";
			dname = "";


			n = node.getChildNodes().item(x);

			if (n.getNodeType() == Node.ELEMENT_NODE) {

				name = n.getAttributes().getNamedItem(ATTR_NAME)
				.getNodeValue();
				desc = n.getAttributes().getNamedItem(ATTR_DESC)
				.getNodeValue();

				app = n.getAttributes().getNamedItem(ATTR_APP_ASSOC)
				.getNodeValue();

				dname = n.getAttributes().getNamedItem(ATTR_DNAME)
				.getNodeValue();

				if (app.equalsIgnoreCase(ALL_APPS)) {
					app = "";
				}

				parameters.put("app_name", app);
				parameters.put("func_name", name);
				parameters.put("func_desc", desc);
				// app_id is reset to "0" for every element, so an ALL_APPS entry or an unknown
				// application never inherits the previous element's id.
				parameters.put("app_id", "0");
				parameters.put("display_name", dname);

				if (! app.equals("")) {

					rs = _sqlCaller.execute(_seedSQLFile, _conn.conn,
							EXIST_IN_APP_TABLE, parameters);

					// If the named application is not found, app_id stays "0" and the function
					// lookup still runs with the application parameters.
					if ((rs != null) && (rs.next())) {
						appId = rs.getInt("app_id");
						parameters.put("app_id", "" + appId);
					}

					rs = _sqlCaller.execute(_seedSQLFile, _conn.conn,
							EXIST_IN_FUNC_TABLE, parameters);
				}
				else {
					rs = _sqlCaller.execute(_seedSQLFile, _conn.conn,
							EXIST_IN_FUNC_TABLE2, parameters);
				}


				// rs holds the result of whichever function existence query ran in the branch
				// above.
				if ((rs != null) && (rs.next())) {
					logger.info(name + ":" + app
							+ " already exists in USMFunction - just updating desc and displayname");
					rs = _sqlCaller.execute(_seedSQLFile, _conn.conn,
							UPDATE_FUNC_TABLE, parameters);

				} else {

					// The id is taken only for inserts; updated functions do not consume a number.
					parameters.put("func_id", "" + (++maxId));

					rs = _sqlCaller.execute(_seedSQLFile, _conn.conn,
							INSERT_FUNC_TABLE, parameters);

				}

			}

		}


		// Same single write-back after the loop as in _loadApplications, carrying the last
		// function id assigned.
		parameters.put("max_id", "" + maxId);

		//update max id value
		rs = _sqlCaller.execute(_seedSQLFile, _conn.conn,
				MAX_ID_UPDATE, parameters);



	}

	/**
	 * Upserts object types the same way as functions, with application resolution and the ALL_APPS
	 * handling, but there is no display_name attribute.
	 */
	protected void _loadObjectTypes() throws Exception {

		NodeList topNode = _inputDoc.getElementsByTagName(ELEMENT_OTYPES);

		Node node = null;

		if ((topNode != null)
				&& (topNode.item(0) != null)) {

			node = topNode.item(0);

		} else {
			throw new Exception(ELEMENT_OTYPES
					+ " needs to be set in seed xml file");
		}

		String name = "";
		String app = "";
		int maxId = 0;
		int appId = 0;

		HashMap parameters = new HashMap();


		parameters.put("table_name", "usm_object_type");

		ResultSet rs = _sqlCaller.execute(_seedSQLFile, _conn.conn,
				MAX_ID_OTYPE, parameters);

		if ((rs != null) && (rs.next())) {

			maxId = rs.getInt("max_id");
		}
		else {
			throw new Exception("Problem retrieving max id for usm_object_type table");
		}
		String desc = "";

		Node n = null;
		for (int x = 0; x < node.getChildNodes().getLength(); x++) {

			name = "";
			desc = "";
			app = "";

			n = node.getChildNodes().item(x);

			if (n.getNodeType() == Node.ELEMENT_NODE) {

				name = n.getAttributes().getNamedItem(ATTR_NAME)
				.getNodeValue();
				desc = n.getAttributes().getNamedItem(ATTR_DESC)
				.getNodeValue();

				app = n.getAttributes().getNamedItem(ATTR_APP_ASSOC)
				.getNodeValue();

				if (app.equalsIgnoreCase(ALL_APPS)) {
					app = "";
				}

				parameters.put("app_name", app);
				parameters.put("objtype_name", name);
				parameters.put("objtype_desc", desc);
				// Reset per element, for the same reason as in _loadFunctions.
				parameters.put("app_id", "0");

				if (! app.equals("")) {

					rs = _sqlCaller.execute(_seedSQLFile, _conn.conn,
							EXIST_IN_APP_TABLE, parameters);

					// An unknown application leaves app_id at "0" while GetOTypeId still runs with
					// the application name.
					if ((rs != null) && (rs.next())) {
						appId = rs.getInt("app_id");
						parameters.put("app_id", "" + appId);
					}

					rs = _sqlCaller.execute(_seedSQLFile, _conn.conn,
							EXIST_IN_OTYPE_TABLE, parameters);
				}
				else {
					rs = _sqlCaller.execute(_seedSQLFile, _conn.conn,
							EXIST_IN_OTYPE_TABLE2, parameters);
				}


				// An existing object type gets only its description updated, from objtype_desc in
				// the map.
				if ((rs != null) && (rs.next())) {
					logger.info(name + ":" + app
							+ " already exists in USMOType - just updating desc");

					rs = _sqlCaller.execute(_seedSQLFile, _conn.conn,
							UPDATE_OTYPE_TABLE, parameters);

				} else {

					// Pre-increment; for example, with a stored max of 10 the first new object
					// type gets id 11.
					parameters.put("objtype_id", "" + (++maxId));

					rs = _sqlCaller.execute(_seedSQLFile, _conn.conn,
							INSERT_OTYPE_TABLE, parameters);

				}

			}

		}

		// Written once after the loop, carrying the highest object-type id now in use.
		parameters.put("max_id", "" + maxId);

		//update max id value
		rs = _sqlCaller.execute(_seedSQLFile, _conn.conn,
				MAX_ID_UPDATE, parameters);


	}


	/**
	 * Runs the InitConfig and SecurityProvider initialisation calls before load(), which reads
	 * both file paths from Configuration. Any exception propagates out of main.
	 */
	public static void main(String[] args) throws Exception {


		InitConfig.go(null);

		SecurityProvider.getInstance().init();

		Seed seed = new Seed();

		seed.load();

	}

}
