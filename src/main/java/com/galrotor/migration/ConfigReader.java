package com.galrotor.migration;

import com.galrotor.migration.common.AbortException;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * This class contains all the classes and functionality required to read the
 * input configuration file for the Upgrade Tool.
 *
 */
public class ConfigReader {

	private static ConfigReader instance = null;

	private String trimmedScript = null;
	private String sourceVersion = null;
	private String targetVersion = null;
	private String systemTableDBType = null;
	private Map<String, AMPropertyValues> helpPropertiesMap = null;
	private Map<String, Object> configPropertiesMap = null;
	private Map<String, AMPropertyValues> amConfigPropertiesMap = null;
	
	public class AMPropertyValues {

		private String name = null;
		private String type = null;
		private String path = null;
		private boolean hidden = false;
		private LinkedList<String> values = null;
		private String defaultValue = null;

		public AMPropertyValues() {
			values = new LinkedList<String>();
		}
		
		public String toString() {
			
			StringBuffer ret = new StringBuffer();
			
			ret.append("Name: " + getName() + "\n");
			ret.append("Type: " + getType() + "\n");
			ret.append("Path: " + getPath() + "\n");
			ret.append("Hidden: " + isHidden() + "\n");
			ret.append("Default Value: " + getDefaultValue() + "\n");
			
			for ( int i = 0; i < getValueCount() ; i++ ) {
				ret.append("Value: " + getValue(i) + "\n");
			}
			return ret.toString();
		}
		/**
		 * This gets the value of name.
		 * 
		 * @return the name of type String.
		 */
		public String getName() {
			return name;
		}
		
		/**
		 * This sets the value of name.
		 * 
		 * @param name of type String.
		 * 
		 */
		public void setName(String name) {
			this.name = name;
		}
		
		/**
		 * This gets the value of type.
		 * 
		 * @return the type of type String. 
		 */
		public String getType() {
			return type;
		}
		
		/**
		 * This sets the value of type.
		 * 
		 * @param type of type String.
		 * 
		 */
		public void setType(String type) {
			this.type = type;
		}
		
		/**
		 * This gets the value of path.
		 * 
		 * @return the path of type String. 
		 */
		public String getPath() {
			return path;
		}
		
		/**
		 * This sets the value of path.
		 * 
		 * @param path of type String.  
		 */
		public void setPath(String path) {
			this.path = path;
		}
		
		/**
		 * This gets the value at the given offset of values.
		 * 
		 * @return the value of type String. 
		 */
		public String getValue(int offset){
			return values.get(offset);
		}
		
		/**
		 * This gets the size of the values list.
		 * 
		 * @return the values of type int. 
		 */
		public int getValueCount(){
			return values.size();
		}

		/**
		 * This adds the value to the value list.
		 * 
		 * @param value of type String. 
		 */
		public void addValue(String value) {
			values.add(value);
		}
		/**
		 * This gets the value of defaultValue.
		 * 
		 * @return the defaultValue of type String. 
		 */
		public String getDefaultValue() {
			return defaultValue;
		}
		
		/**
		 * This sets the value of defaultValue.
		 * 
		 * @param defaultValue of type String. 
		 */
		public void setDefaultValue(String defaultValue) {
			this.defaultValue = defaultValue;
		}
		
		/**
		 * This gets the value of hidden.
		 * 
		 * @return the hidden of type boolean. 
		 */
		public boolean isHidden() {
			return hidden;
		}

		/**
		 * This sets the value of hidden.
		 * 
		 * @param hidden of type boolean. 
		 */
		public void setHidden(boolean hidden) {
			this.hidden = hidden;
		}
	}
	

	/**
	 * This gets the system Table DB type.
	 * 
	 * @return the systemTableDBType of type String.
	 */
	public String getSystemTableDBType() {
		return systemTableDBType;
	}

	/**
	 * This gets the source version number.
	 * 
	 * @return the sourceVersion of type String.
	 */
	public String getSourceACVersion() {
		return sourceVersion; 
	}
	
	/**
	 * This gets the target version number.
	 * 
	 * @return the targetVersion of type String.
	 */
	public String getTargetACVersion() {
		return targetVersion; 
	}
	
	/**
	 * Constructor of this class.
	 */
	private ConfigReader()  {
		helpPropertiesMap = new HashMap<String, AMPropertyValues>(10);
		configPropertiesMap = new HashMap<String, Object>(10);
		amConfigPropertiesMap = new HashMap<String, AMPropertyValues>(10);
	}
	
	/**
	 * This method is used to get singleton instance of this class.
	 * 
	 * @return the instance of type ConfigReader. 
	 * @throws AbortException 
	 */
	public static ConfigReader getInstance() throws  AbortException {

		if ( instance == null ) {
			instance = new ConfigReader();
			
			//Read the config file and fill the data.
			String configFilePath = System.getProperty("UPGRADE_TOOL_CON_FILE_PATH");
			boolean status = instance.readConfigFile(configFilePath);
			
			if ( status == false ) {
				throw new AbortException();
			}
		}	
		
		return instance;
	}
	
	/**
	 * This method is used to read the input config file.
	 * 
	 * @param configFilePath of type String.
	 * @return the status of type boolean.
	 */
	@SuppressWarnings("unchecked")
	private boolean readConfigFile(String configFilePath) {

		boolean status = true;

		SAXBuilder builder = null;
		Document doc = null;
		
		//Instantiate SAXBuilder
		builder = new SAXBuilder();
		// Do not resolve external entities
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		
		try {
			
			//Build document object using build method
			doc = builder.build(configFilePath);
			
		} catch (JDOMException e) {
			
			return false;

		} catch (IOException e) {
			
			return false;
		} 	

		Element root = doc.getRootElement();

		//Get the child elements of root
		List<Element> sysTableList = root.getChildren();

		for ( Element categoryTag: sysTableList ) {
			
			//Category tag value
			String tagName = categoryTag.getAttributeValue("name");
			
			if ( tagName.equalsIgnoreCase("migrationInfo") ) {
				status = readSourceVersionDetails(categoryTag);
				
			} else if ( tagName.equalsIgnoreCase("amPropertyValues") ) {			
				status = readAMPropertyValues(categoryTag, null);
				
			} else if ( tagName.equalsIgnoreCase("dbTableUpgradeScriptDetails") ) {
				status = readDBTableUpgradeScriptDetails(categoryTag);
				
			} else if ( tagName.equalsIgnoreCase("acHelpInfo") ) {
				status = readHelpProperties(categoryTag);
				
			} 
		}

		return status;
		
	}

	/**
	 * This method is used to read the category <migrationInfo> from the config file.
	 * 
	 * @param categoryTag of type Element.
	 * @return the status of type boolean.
	 */
	@SuppressWarnings("unchecked")
	private boolean readSourceVersionDetails(Element categoryTag) {

		boolean status = true;
		
		List<Element> categoryList = categoryTag.getChildren();
		
		for ( Element tag: categoryList) {

			String tagName = tag.getAttributeValue("name");

			List<Element> childList = tag.getChildren();

			for ( Element childTag : childList ) {

				String childTagValue = childTag.getValue();
				
				if ( tagName.equalsIgnoreCase("sourceVersionNumber") ) {
					sourceVersion = childTagValue;
					configPropertiesMap.put(tagName, childTagValue);

				} else if( tagName.equalsIgnoreCase("managerUrl") ) {
					configPropertiesMap.put(tagName, childTagValue);

				} else if( tagName.equalsIgnoreCase("targetVersionNumber") ) {
					targetVersion = childTagValue;
					configPropertiesMap.put(tagName, childTagValue);

				} else if ( tagName.equalsIgnoreCase("systemTableDBType") ) {
					systemTableDBType = childTagValue;
					configPropertiesMap.put(tagName, childTagValue);

				} 
			}
		}

		return status;	
	}
	
	/**
	 * This method is used to read the category <amPropertyValues> from the config file.
	 * 
	 * @param categortTag of type Element.
	 * @return the status of type boolean.
	 */
	@SuppressWarnings("unchecked")
	private boolean readAMPropertyValues(Element categortTag, String currentPath) {
		
		boolean status = true;
		
		if ( categortTag.getName().equals("category") ){
			String cat = categortTag.getAttributeValue("name").trim();
			
			if ( !cat.equals("amPropertyValues") ) {
				
				if ( currentPath != null ) {
					currentPath = currentPath + "|" + cat;

				} else {
					currentPath = cat;
				}
			}
		}

		List<Element> categoryList = categortTag.getChildren();
		
		for ( Element child: categoryList ) {	
			if ( child.getName().equals("category") ) {
				readAMPropertyValues(child, currentPath);

			} else if ( child.getName().equals("property") ) {
				
				String hidden = child.getAttributeValue("hidden");
				
				AMPropertyValues valuePair = new AMPropertyValues();
				valuePair.setName(child.getAttributeValue("name").trim());
				valuePair.setType(child.getAttributeValue("type").trim());
				valuePair.setPath(currentPath);
				
				if ( hidden != null ) {
					valuePair.setHidden(Boolean.parseBoolean(hidden.trim()));
				}
				
				List<Element> valueList = child.getChildren();
				
				for (Element value : valueList) {
					
					if ( value.getName().equals("value") ) {
						
						if ( value.getAttributeValue("selected") != null && value.getAttributeValue("selected").equals("true") ) {
							valuePair.setDefaultValue(value.getValue().trim());
						}
						
						valuePair.addValue(value.getValue().trim());
						
					} else if ( value.getName().equals("defaultValue")) {
						
						valuePair.setDefaultValue(value.getValue().trim());
						
					}
				}

				amConfigPropertiesMap.put(valuePair.getName(), valuePair);
			}

		}

		return status;
	}
	
	
	/**
	 * This method is used to read the category <dbTableUpgradeScriptDetails> from the config file.
	 * 
	 * @param categortTag of type Element.
	 * @return the status of type boolean.
	 */
	@SuppressWarnings("unchecked")
	private boolean readDBTableUpgradeScriptDetails(Element categortTag) {
		boolean status = true;
		
		List<Element> categoryList = categortTag.getChildren();

		for ( Element tag: categoryList) {

			String tagName = tag.getAttributeValue("name");
			if ( !tagName.equalsIgnoreCase(systemTableDBType) ) {
				continue;
			}

			List<Element> childList = tag.getChildren();

			for ( Element childTag : childList ) {

				String childTagName = childTag.getAttributeValue("name");
				String childTagValue = childTag.getValue();

				if ( childTagValue != null ) {
					childTagValue = childTagValue.trim();
				}
				configPropertiesMap.put(childTagName+"", childTagValue+"");

			}
		}
		
		return status;
	}

	
	/**
	 * This method is used to read the category <acHelpInfo> from the config file.
	 * 
	 * @param categortTag of type Element.
	 * @return the status of type boolean.
	 */
	@SuppressWarnings("unchecked")
	private boolean readHelpProperties(Element categortTag) {

		boolean status = true;
		
		List<Element> categoryList = categortTag.getChildren();

		for ( Element tag: categoryList) {
			List<Element> childList = tag.getChildren();
			// Every three consecutive child tags form one help property
			int count = 0;
			AMPropertyValues valuePair = null;
			String key = null;
			
			for ( Element childTag : childList ) {

				if ( count == 0 ) {
					valuePair = new AMPropertyValues();
				}
				
				String childTagName = childTag.getAttributeValue("name");
				String childTagValue = childTag.getValue();

				childTagName = childTagName.trim();
				childTagValue = childTagValue.trim();
				
				if ( childTagName.equalsIgnoreCase("propName") ) {
					key = childTagValue;
					valuePair.name = key.trim();
				} 
				
				if ( childTagName.equalsIgnoreCase("path") ) {
					valuePair.path = childTagValue;
				} else if ( childTagName.equalsIgnoreCase("value") ) {
					valuePair.addValue(childTagValue);
				} 

				if ( count == 2 ) {
					//put it in the map
					helpPropertiesMap.put(valuePair.name+":"+valuePair.path , valuePair);
					count = 0;
					key = null;

				} else {
					count++;
				}

			}
		}
		
		return status;
		
	}
	
	/**
	 * This method is used to return value for given key. The value is returned in
	 * String format. It is a pass-through method calling underline HashMap.get().
	 *
	 * @param 		properyName the key 
	 * @return      The value stored against the given key 
	 */
	public String getPropertyAsString(String properyName) {

		return (String) configPropertiesMap.get(properyName+"");
	}

	/**
	 * This method is used to return value for given key. The value is returned in
	 * Object format. It is a pass-through method calling underline HashMap.get().
	 *
	 * @param 		properyName the key  
	 * @return      The value stored against the given key 
	 */
	public Object getPropertyAsObject(String properyName) {

		return configPropertiesMap.get(properyName+"");
	}

	/**
	 * This method is used to get the value for given Help Property key. The value is returned in
	 * Object format. It is a pass-through method.
	 *
	 *
	 * @param 		properyName the key  
	 * @return      The value 
	 */
	public Object getHelpPropertyAsObject(String properyName) {

		return helpPropertiesMap.get(properyName+"");
	}

	/**
	 * This method is used to get the value for given AM Property key. It is a
	 * pass-through method.
	 *
	 * @param 		properyName the key  
	 * @return      The value stored against the given key 
	 */
	public AMPropertyValues getAmPropertyAsObject(String properyName) {

		return amConfigPropertiesMap.get(properyName);
	}
	
	/**
	 * This method is used to get the list of all the AM Property keys. The value is returned in
	 * Key Set format. It is a pass-through method.
 	 *
	 * @return      The Key Set
	 */
	public Set<String> getAMKeySet() {

		return amConfigPropertiesMap.keySet();
	}
	
	/**
	 * This method is used to get the list of all the Help Property keys. The value is returned in
	 * Key Set format. It is a pass-through method.
 	 *
	 * @return      The Key Set
	 */
	public Set<String> getHelpKeySet() {

		return helpPropertiesMap.keySet();
	}
	
	/**
	 * This method is used to get the trimmedScript.
	 *
	 * @return      The trimmedScript 
	 */
	public String getTrimmedScript() {
		return trimmedScript;
	}
	
	/**
	 * This method is used to set the trimmedScript.
	 *
	 * @param 		trimmedScript the trimmed script  
	 */
	public void setTrimmedScript(String trimmedScript) {
		this.trimmedScript = trimmedScript;
	}
}
