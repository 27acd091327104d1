package com.galrotor.afc.logger.msggen;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Generates:<br>
 * 1. A list resource bundle class for each specified locale, read from the xml file
 * &lt;basename&gt;_&lt;locale&gt;.xml (for en_US &lt;basename&gt;.xml is used if the locale file is missing).<br>
 * 2. A constant class based on the loaded messages.<br>
 * Each &lt;message&gt; element needs the attributes "id" and "constant"; its &lt;display&gt; text is the message text.
 */
public class UAMessagePreprocessor implements ClassWriterInterface {
  private static Logger logger = Logger.getLogger(UAMessagePreprocessor.class);

  private DocumentBuilderFactory _dbf = null; // dom parser factory
  private DocumentBuilder _db         = null; // dom parser

  private String _baseName       = null; // message locale xml file basename (w/o path)
  private String _resourceDir    = null; // directory of the message xml files
  private String _packageName    = null; // package of the generated classes
  private String _outputDir      = null; // base output directory
  private String _locales        = null; // comma seperated list of locales to build resource bundles
  /**
   * The TreeMap keeps messages sorted by id, so the generated bundles and constants come out in id
   * order. It is never cleared, so each locale processed adds to or overwrites entries left by the
   * locales before it.
   */
  private TreeMap _messages      = new TreeMap(); // loaded messages by id
  private Message _message       = null;
  private String _tagName        = null; // XML tag name
  private String _id             = null; // message identifier - ID in XML <message id="id">
  private String _constant       = null; // constant name - in XML <message constant="MSG_NAME">

  /**
   * Static, so every constructor call appends the six option names again. That gives duplicates in
   * keys but does not change what isKey() returns.
   */
  private static Vector keys = new Vector();
  /**
   * Constructor.
   * @throws java.lang.Exception Any exception while initializing the class.
   */
  public UAMessagePreprocessor() throws Exception {

    // initialize non-validating DocumentBuilderFactory instance
    _dbf = DocumentBuilderFactory.newInstance();
    _dbf.setValidating(false);
    // Together with the next line, this stops the parser from reading external entities while it
    // loads the message files.
    _dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
    _dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    _db = _dbf.newDocumentBuilder();
    // use the parser's default error handling
    _db.setErrorHandler(null);

    // valid command line options
    keys.addElement("-b");
    keys.addElement("-r");
    keys.addElement("-p");
    keys.addElement("-o");
    keys.addElement("-l");
    keys.addElement("-verbose");
  }

  /**
   * Set the base name of the resource bundles
   * @param s The base name
   */
  public void setBaseName(String s) {
    _baseName = s;
  }

  /**
   * Get the base name of the resource bundles
   * @return base name
   */
  public String getBaseName(){
    return _baseName;
  }

  /**
   * Set one or more locales that resource bundles are to be generated for.
   * @param s Locales ( Format: en_US, fr_FR, en ...)
   */
  public void setLocales(String s) {
    _locales = s;
  }

  /**
   * Get locales from cmd line param
   * @return locales
   */
  public String getLocales() {
    return _locales;
  }

  /**
   * Set the path where resource file(s) can be found
   * @param s The path
   */
  public void setResourceDir(String s) {
    _resourceDir = s;
  }

  /**
   * Get the path to the resource file
   * @return Path to resource file
   */
  public String getResourceDir(){
    return _resourceDir;
  }

  /**
   * Set class package name
   * @param s The package name
   */
  public void setPackageName(String s)   {
    _packageName = s;
  }

  /**
   * Returns the package name
   * @return Package name for generated classes
   */
  public String getPackageName(){
    return _packageName;
  }

  /**
   * Specify the output directory.
   * @param s The output Directory
   */
  public void setOutputDir(String s) {
    _outputDir = s;
  }

  /**
   * Get output directory
   * @return Output directory
   */
  public String getOutputDir(){
    return _outputDir;
  }

  /**
   * Returns the loaded messages, keyed by message id.
   * @return messages
   */
  public TreeMap getMessages() {
    return _messages;
  }

  /**
   * Main processing method.
   * Reads the message xml file of each locale and generates a resource bundle class for it.
   * @throws java.lang.Exception Any exception while generating resource files.
   */
  public void genListResourceBundles() throws Exception {
    StringTokenizer tokens = new StringTokenizer(_locales, ",");
    while (tokens.hasMoreElements()) {
      String locale = tokens.nextToken().trim();
      String messageXml = _resourceDir + FILESEP + _baseName + "_" + locale + ".xml";
      // Only en_US falls back to the unsuffixed <basename>.xml, and only when <basename>_en_US.xml
      // is absent. For example, -b msgs -l en_US,fr_FR reads msgs.xml for en_US and msgs_fr_FR.xml
      // for fr_FR.
      if(locale.equalsIgnoreCase("en_US") && !new File(messageXml).exists()){
        messageXml = _resourceDir + FILESEP + _baseName + ".xml";
      }

      logger.info("Processing message file [" + messageXml + "]");
      File f = new File(messageXml);
      // A missing locale file is logged and skipped, so the other locales are still generated.
      if (!f.exists()) {
        logger.error("Error - Resource file not found " + f.getCanonicalFile());
        continue;
      }

      // load XML into DOM
      Document doc = _db.parse(messageXml);
      doc.normalize();

      // load messages into TreeMap
      _loadMessages(doc.getElementsByTagName("messages"));

      // dump the loaded messages
      if(logger.isDebugEnabled()) {
        Set set = _messages.keySet();
        Iterator iter = set.iterator();
        while(iter.hasNext()) {
          String key = (String) iter.next();
          // String.valueOf prints "null" rather than throwing if a key maps to nothing.
          String msg = String.valueOf(_messages.get(key));
          logger.debug("  " + key + " = '" + msg + "'");
        }
      }

      // Each generator is handed the whole _messages map, which still holds entries from the
      // locales processed earlier.
      ResourceBundleGenerator rbg = new ResourceBundleGenerator(_outputDir, _packageName, _baseName);
      rbg.setMessages(_messages);
      rbg.setLocale(locale);
      rbg.writeClass();
    }
  }

  /**
   * Load message xml file into TreeMap
   * @param elm Nodelist of the messages in the xml file.
   * @throws java.lang.Exception Any exception while parsing messages
   */
  private void _loadMessages(NodeList elm) throws Exception {

    int len = elm.getLength();
    if(len > 0) {
      short typ;
      Node n;
      NamedNodeMap m;
      String val = null;
      for (int ii = 0; ii < len; ii++) {
        n = elm.item(ii);
        typ = n.getNodeType();
        switch (typ) {
          case Node.ELEMENT_NODE:
            // An element with no children is skipped entirely. A <message> with no child content
            // is therefore not checked for its id and constant attributes and never reaches the
            // map.
            if (n.hasChildNodes()) {
              // The last element name seen stays in effect for the text nodes that follow,
              // including text that comes after a nested child element has closed.
              _tagName = n.getNodeName();

              if (_tagName.equalsIgnoreCase("message")) {
                m = n.getAttributes();
                // The empty branch does nothing. Any attributes at all are enough to get past this
                // check.
                if (m.getLength() > 0) {
                }
                else {
                  throw new Exception("Attribute \"taborder\",\"name\" are missing for element " + _tagName);
                }
                if (m.getNamedItem("id") != null) {
                  _id = m.getNamedItem("id").getNodeValue();
                  _message = new Message(_id);
                }
                else {
                  throw new Exception("Attribute \"id\" is missing for element " + _tagName);
                }
                if (m.getNamedItem("constant") != null) {
                  _constant = m.getNamedItem("constant").getNodeValue();
                  _message.setConstant(_constant);
                }
                else {
                  throw new Exception("Attribute \"constant\" is missing for element " + _tagName);
                }
              }
              _loadMessages(n.getChildNodes());
            }
            break;
          case Node.TEXT_NODE:
            val = n.getNodeValue();
            // Whitespace-only text is ignored. Non-blank text is stored untrimmed, exactly as it
            // stands in the file.
            if (val.trim().length() > 0) {
              // A message enters the map only through non-blank <display> text. A repeated id
              // replaces the earlier entry, and if a <display> holds several text nodes, the last
              // one wins.
              if (_tagName.equalsIgnoreCase("display")) {
                  _message.setDisplay(val);
                  _messages.put(_id, _message);
              }
            }
            break;
          case Node.COMMENT_NODE:
            // just skip
            break;
          default:
            // Unknown node types, such as CDATA, are logged and skipped instead of aborting the
            // load.
            try{
              throw new Exception("Unknown Node Type=" + n.getNodeType());
            }catch(Exception ex) {
              // just log as error and continue
              logger.error(ex);
            }
        }
      }
    }
  }

  public void genJavaConstants() throws Exception{
    // The file path here is only logged. The constants come from the messages already loaded, so
    // genListResourceBundles must run first.
    String messageXml = _resourceDir + FILESEP + _baseName + ".xml";
    logger.info("Reading message xml file [" + messageXml + "]");

    ConstantClassGenerator ccg = new ConstantClassGenerator(_outputDir, _packageName, _baseName);
    ccg.setMessages(_messages);
    ccg.writeClass();
  }


  /**
   * Display usage.
   */
  private static void _usage() {
    logger.info("");
    logger.info("Usage: java UAMessagePreprocessor <options>");
    logger.info("Where options include:");
    logger.info("  -b <basename>      (Required) The base name of all generated file names");
    logger.info("  -r <resource path> (Optional) Specifies the path for message resource xml file(s). Default is current directory.");
    logger.info("  -p <package name>  (Optional) Specifies the message package name");
    logger.info("  -o <output path>   (Optional) Specifies the package base path. Default is current directory.");
    logger.info("  -l <locales>       (Optional) A comma seperated list of supported locales. Default is \"en_US\".");
    logger.info("  -verbose           (Optional) Enable verbose output");
  }

  /**
   * Check if the string is a valid key.
   * @param value The string to check
   * @return boolean
   */
  private static boolean isKey(String value) {
    boolean iskey = false;
    if (keys.contains(value)) {
      iskey = true;
    }
    return iskey;
  }

  /**
   * Check the parameters are specified completely.
   * @param args Array of parameters (-x value)
   * @param idx Index of the key in the arg array
   * @return boolean
   */
  private static boolean checkParam(String[] args, int idx) {
    boolean error = false;
    // An option fails if it is the last argument, or if the next argument is itself an option
    // name. For example, "-b -r" is rejected.
    if (idx + 1 >= args.length) {
      logger.info("Option " + args[idx] + " requires argument.");
      error = true;
    } else if (isKey(args[idx + 1])) {
      logger.info("Option " + args[idx] + " requires argument.");
      error = true;
    }
    return !error;
  }

  /**
   * Set the parameters.
   * @param pp The preprocessor instance.
   * @param options Hashmap of configuration parameters
   * @throws java.lang.Exception Any exception while setting the parameters.
   */
  private static void setOptionValues(UAMessagePreprocessor pp, HashMap options) throws Exception {
    // Resolved once, this path is the default for both the resource directory and the output
    // directory.
    String currentDir = new File(".").getCanonicalPath();
    pp.setBaseName((String) options.get("-b"));
    if (options.get("-r") == null) {
      pp.setResourceDir(currentDir);
    } else {
      pp.setResourceDir((String) options.get("-r"));
    }
    if (options.get("-p") == null) {
      // A missing -p gives an empty package name, not null.
      pp.setPackageName("");
    } else {
      pp.setPackageName((String) options.get("-p"));
    }
    if (options.get("-o") == null) {
      pp.setOutputDir(currentDir);
    } else {
      pp.setOutputDir((String) options.get("-o"));
    }

    if (options.get("-l") == null) {
      pp.setLocales("en_US");
    } else {
      pp.setLocales((String) options.get("-l"));
    }

    logger.info("");
    if (options.get("-verbose") != null) {
      logger.info("verbose set to [" + options.get("-verbose")+ "]");
    }

    logger.info("basename set to [" + pp.getBaseName()+ "]");
    logger.info("resource path set to [" + pp.getResourceDir() + "]");
    logger.info("package name set to [" + pp.getPackageName()+ "]");
    logger.info("base output path set to [" + pp.getOutputDir() + "]");
    logger.info("locales set to [" + pp.getLocales() + "]");
    logger.info("");
  }

  /**
   * Entry point. Set parameters and start processing.<br> Format:
   * java UAMessagePreprocessor -b <basename> [-l <locales> -o <output path> -p <package name> -r <resource path> -verbose]
   * @param args Command line arguments
   * @throws java.lang.Exception Any exception while setting up the preprocessor
   */
  public static void main(String[] args) throws Exception {
    logger.info("Inside main() of UAMessagePreprocessor.java");

    Logger root = Logger.getRootLogger();
    root.addAppender(new ConsoleAppender(new PatternLayout()));
    root.setLevel(Level.INFO);

    UAMessagePreprocessor pp = new UAMessagePreprocessor();
    HashMap options = new HashMap();

    String option = null;
    // If args is empty, ok stays false and the usage text is printed.
    boolean ok = false;
    for (int i = 0; i < args.length; i++) {
      option = args[i];
      if (
          option.equals("-b") ||
          option.equals("-r") ||
          option.equals("-p") ||
          option.equals("-o") ||
          option.equals("-l")
      ) {
        // Only options that take a value are checked here. The store at the bottom of the loop
        // relies on this check having confirmed that args[i + 1] exists.
        ok = checkParam(args, i);
        if (!ok) {
          break;
        }
      } else if (option.equals("-verbose")) {
        // This raises only this class's logger to DEBUG, which turns on the dump of loaded
        // messages. The root logger stays at INFO.
        logger.setLevel(Level.DEBUG);
        options.put(option, "true");
      }else{
        logger.info("Invalid option " + args[i]);
        ok = false;
        break;
      }
      if (!option.equals("-verbose")) {
        // this is required, add option and value to hashmap
        options.put(option, args[i + 1]);
        // Skips past the value that has just been consumed.
        i++;
      }
    }

    // options not represented correctly?
    if (!ok) {
      _usage();
      return;
    }

    if(options.get("-b") == null){
      logger.info("Option -b is required");
      _usage();
      return;
    }

    setOptionValues(pp, options);

    try {
      // generate resource bundle(s)
      logger.info("Generating resource bundles...");
      pp.genListResourceBundles();
      // If no messages were loaded, for example because every locale file was missing, the
      // constant class is not generated.
      if(!pp.getMessages().isEmpty()) {
        logger.info("Resource bundles generation done.");
        logger.info("");

        logger.info("Generating constant class...");
        pp.genJavaConstants();
        logger.info("Constant class generation done.");
        logger.info("");
      }

    } catch (Exception e) {
      // The exception is logged with its cause and rethrown, so the run ends in failure.
      logger.error("Error while generating classes", e);
      throw e;
    }
    return;
  }
}
