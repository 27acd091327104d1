/*
 * Stand-in for the iBatis DAO framework (com.ibatis.dao.client.DaoManagerBuilder), which iBatis 2.3 left out
 * (the registry's last build, ibatis2-dao 2.1.7, does not compile against ibatis-sqlmap 2.3.4).
 * Reads a DAO configuration (dao.xml) of the form
 *   <daoConfig><context>
 *     <transactionManager type="SQLMAP">
 *       <property name="SqlMapConfigResource" value="..."/>   (or SqlMapConfigURL)
 *     </transactionManager>
 *     <dao interface="..." implementation="..."/>
 *   </context></daoConfig>
 * (${name} in values is replaced from the given properties) and builds the SQL map client with
 * com.ibatis.sqlmap (ibatis-sqlmap), on which all the DAOs then work.
 */
package com.ibatis.dao.client;

import com.ibatis.common.resources.Resources;
import com.ibatis.dao.engine.impl.StandardDaoManager;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapClientBuilder;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DaoManagerBuilder {

  private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)\\}");

  private DaoManagerBuilder() {
  }

  public static DaoManager buildDaoManager(Reader reader, Properties props) {
    Properties properties = props == null ? new Properties() : props;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setValidating(false);
      factory.setNamespaceAware(false);
      DocumentBuilder builder = factory.newDocumentBuilder();
      // the DTD named by dao.xml is not needed to read it
      builder.setEntityResolver((publicId, systemId) -> new InputSource(new java.io.StringReader("")));
      Document doc = builder.parse(new InputSource(reader));

      Element root = doc.getDocumentElement();
      NodeList propsNodes = root.getElementsByTagName("properties");
      for (int i = 0; i < propsNodes.getLength(); i++) {
        Element p = (Element) propsNodes.item(i);
        Properties fileProps = new Properties();
        if (p.getAttribute("resource").length() > 0) {
          fileProps.load(Resources.getResourceAsStream(p.getAttribute("resource")));
        } else if (p.getAttribute("url").length() > 0) {
          try (InputStream in = new URL(p.getAttribute("url")).openStream()) {
            fileProps.load(in);
          }
        }
        // values given by the caller win over those of the file
        fileProps.putAll(properties);
        properties = fileProps;
      }

      NodeList contexts = root.getElementsByTagName("context");
      if (contexts.getLength() == 0) {
        throw new DaoException("The DAO configuration has no <context> element.");
      }
      // Only the first <context> is read and any further ones are ignored, unlike iBatis DAO,
      // where dao.xml may hold several contexts, each with its own transaction manager and DAOs.
      Element context = (Element) contexts.item(0);

      SqlMapClient sqlMapClient = null;
      NodeList tms = context.getElementsByTagName("transactionManager");
      // The type attribute of <transactionManager> is never read, so any transaction manager here
      // builds an SQL map client. iBatis DAO instead picks the manager by that type, such as JDBC,
      // JTA or SQLMAP.
      if (tms.getLength() > 0) {
        Properties tmProps = readProperties((Element) tms.item(0), properties);
        String resource = tmProps.getProperty("SqlMapConfigResource");
        String url = tmProps.getProperty("SqlMapConfigURL");
        Reader sqlMapReader;
        if (resource != null && resource.length() > 0) {
          sqlMapReader = Resources.getResourceAsReader(resource);
        } else if (url != null && url.length() > 0) {
          if (url.indexOf(':') > 1) {
            sqlMapReader = new InputStreamReader(new URL(url).openStream(), "UTF-8");
          } else {
            // a value without a scheme is a class path resource
            sqlMapReader = Resources.getResourceAsReader(url);
          }
        } else {
          throw new DaoException("The transaction manager names neither SqlMapConfigResource nor SqlMapConfigURL.");
        }
        try {
          sqlMapClient = SqlMapClientBuilder.buildSqlMapClient(sqlMapReader, properties);
        } finally {
          sqlMapReader.close();
        }
      }

      StandardDaoManager daoManager = new StandardDaoManager(sqlMapClient);
      NodeList daos = context.getElementsByTagName("dao");
      for (int i = 0; i < daos.getLength(); i++) {
        Element dao = (Element) daos.item(i);
        String iface = substitute(dao.getAttribute("interface"), properties);
        String impl = substitute(dao.getAttribute("implementation"), properties);
        daoManager.addDao(Resources.classForName(iface), Resources.classForName(impl));
      }
      return daoManager;
    } catch (DaoException e) {
      throw e;
    } catch (Exception e) {
      throw new DaoException("Error while building the DaoManager: " + e, e);
    }
  }

  private static Properties readProperties(Element parent, Properties variables) {
    Properties result = new Properties();
    NodeList nodes = parent.getElementsByTagName("property");
    for (int i = 0; i < nodes.getLength(); i++) {
      Element e = (Element) nodes.item(i);
      result.setProperty(e.getAttribute("name"), substitute(e.getAttribute("value"), variables));
    }
    return result;
  }

  private static String substitute(String value, Properties variables) {
    if (value == null) {
      return null;
    }
    Matcher m = VARIABLE.matcher(value);
    StringBuffer sb = new StringBuffer();
    while (m.find()) {
      String v = variables.getProperty(m.group(1));
      m.appendReplacement(sb, Matcher.quoteReplacement(v == null ? m.group(0) : v));
    }
    m.appendTail(sb);
    return sb.toString();
  }
}
