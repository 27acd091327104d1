package com.galrotor.management.configuration.servlet;

import com.galrotor.manager.amconfig.AMConfig;
import com.galrotor.manager.amconfig.AMConfigFactory;
import com.galrotor.management.exceptions.AMSParsingException;
import com.galrotor.management.util.XMLPool;
import com.galrotor.manager.security.utils.UIUtil;
import com.pridaria.auth.forms.Form;
import com.pridaria.auth.forms.ProcessBase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * <p>
 * 도움말 요청을 처리하는 Servlet이다.
 * request의 key, app 파라미터를 통해 읽어올 xml파일을 결정하고,
 * key값에 해당하는 element 요소의 html 문자열을 response에 작성된다.
 * </p>
 * <p>
 * 특정 언어에 지정된 도움말 파일 이름은 기본 도움말 파일 이름 뒤에 지역화 ID를 접미사로 사용하여 생성한다.
 * 즉 context_help_en_US.xsl과 같다. 지역화한 도움말 파일을 찾을 때는 그 외의 도움말 파일로 위임한다.
 * 해당 언어‧국가‧변형 조합으로 지정된 도움말 파일을 찾지 못한 경우에는 언어‧국가만 있는 파일을 찾는다.
 * 그래도 찾지 못하면, 단순 언어 도움말 파일을 찾는다. 단순 언어 도움말 파일도 찾지 못하면 기본 도움말 파일을 사용한다.
 * </p>
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class InlineHelp extends HttpServlet
{
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 7L;

	/**
	 * AMConfig 인스턴스
	 */
	private static AMConfig amConfig = AMConfigFactory.getInstance();

	/**
	 * 기본 응용 프로그램으로 XML파일의 이름을 결정하는데 사용된다.
	 */
	protected static String defaultApp = "manager";

	/**
	 * log4j Logger 인스턴스
	 */
	private static Logger logger = Logger.getLogger(InlineHelp.class.getName());

	/**
	 * xmlDir의 이름
	 */
	private static final String XML_DIR     = "xml";

	/**
	 * 언어 파일을 찾아내기 위한 용도의 접미사
	 */
	private static final String descriptions = "_descriptions";

	/**
	 * 설명 파일들이 가지는 확장자
	 */
	private static final String XML_SUFFIX = ".xml";

	/**
	 * 응용 프로그램 이름 및 Locale을 기반으로 응용 프로그램 설명 파일을 추적하기 위한 맵
	 */
	private static HashMap helpApps = new HashMap();

	/**
	 * 설명 Map에서 각 설명에 대한 접두사 HTML을 찾기 위한 무작위 키
	 */
	private static Object PREFIX_KEY = new Object();	// Just a random key

	/**
	 * 도움말 메시지들의 인코딩 지정 형태
	 */
	public static final String HELP_CHARSET = "UTF-8";

	/**
	 * XML파일에서 도움말 관련 정보를 가지는 Element의 Name
	 */
	public static final String HELP_ELEMENT = "ua_property";

	/**
	 * XML파일에서 도움말 관련 정보를 가지는 Element에서 도움말 문자열을 얻기위한 key의 name
	 */
	public static final String HELP_KEY_ATTR = "id";

	/**
	 * 요청에서 응용 프로그램 이름을 나타내는 파라미터
	 */
	public static final String PARAM_APP_NAME = "app";

	/**
	 * 요청에서 도움말 키값을 나타내는 파라미터
	 */
	public static final String PARAM_HELP_KEY = "key";

	/**
	 * 설명 파일 및 도움말 설명을 강제로 새로 고칠 때 사용
	 */
	public static final String PARAM_REFRESH = "refresh";

	/**
	 * 도움말 스타일 컨텐츠를 요구할 때 사용
	 */
	public static final String PARAM_STYLE = "style";

	/**
	 * XSL 파일을 요청할 때 사용
	 */
	public static final String PARAM_XSL = "xsl";

	/**
	 * 스타일 컨텐츠를 요청했을 때 읽어들이는 CSS 파일
	 */
	public static final String STYLE_FILE = "/css/context_help.css";

	/**
	 * xsl file name prefix
	 */
	private static final String context_help = "context_help";

	/**
	 * xsl file's extension
	 */
	private static final String XSL_SUFFIX = ".xsl";
	
	/**
	 * Style 파일을 요청하기 위해 사용할 범용 URL
	 */
	public static final String STYLE_URL = ProcessBase.prependForwardURL("../servlet/InlineHelp?style=yes");

	/**
	 * XSL 파일을 요청하기 위해 사용할 범용 URL
	 */
	public static final String XSL_URL = ProcessBase.prependForwardURL("../servlet/InlineHelp?xsl=yes");

	/**
	 * 앱 이름 및 Locale을 기반으로 파일을 추적하기 위한 맵
	 */
	private static final Map localizedFiles = Collections.synchronizedMap(new HashMap());

	/**
	 * 지정된 Locale 및 XML 설명 응용 프로그램 이름에 대한 맵 키로 사용할 수 있는 개체를 생성한다.
	 */
	private static Object makeKey(final String appName, final Locale locale)
	{
		logger.trace("Entering makeKey(" + appName + ", " + locale + ")..."); //$NON-NLS-1$

		// A List key compares by content, so two calls with equal appName and locale find the same
		// cache entry. A null locale is kept as a null element.
		return Arrays.asList(new Object[] {appName, locale});
	}

	// 응용 프로그램 /xml 디렉토리 (아직 모름)
	private static File applicationRoot;
	private static File xmlDir;

	/**
	 * 지정된 응용 프로그램과 로캘에 적합한 설명 XML 파일을 반환한다.
	 * @param appName
	 * @param locale
	 * @return {@link #xmlDir}/appName_descriptions_locale 에 해당하는 XML파일
	 */
	private static File getDescriptionFile(final String appName, final Locale locale)
	{
		logger.trace("Entering getDescriptionFile(" + appName + ", " + locale + ")..."); //$NON-NLS-1$
		final Object descriptionFileKey = makeKey(appName, locale);
		File descriptionFile = (File) localizedFiles.get(descriptionFileKey);
		
		// The fallback chain runs once per key, and whatever file it ends on is cached, even one
		// that does not exist. Files added later are not seen, because refresh clears only
		// helpApps and not this map.
		if (descriptionFile == null) // 캐시에 없음
		{
			//	응용 프로그램 루트 디렉토리를 얻을 수 없는 경우 -> 가정
			if (xmlDir == null)
			{
				if (applicationRoot == null) {
					String appRoot = amConfig.getApplicationRoot();
					if(appRoot == null) {
						applicationRoot = new File(".");
					}else {
						applicationRoot = new File(amConfig.getApplicationRoot());
					}
				}
				
				// applicationRoot and xmlDir are set once and shared by every later lookup. A null
				// application root falls back to the working directory.
				xmlDir = new File(applicationRoot, XML_DIR);
			}
			
			// 정규화된 파일 이름을 생성하는 데 사용된다.
			descriptionFile = new File(xmlDir, appName + descriptions + "_" + locale + XML_SUFFIX); //$NON-NLS-1$
			// Each step below runs only if the previous name is missing and the locale has that
			// part. For example, locale ko_KR_X with app "manager" tries
			// manager_descriptions_ko_KR_X.xml, then manager_descriptions_ko_KR.xml, then
			// manager_descriptions_ko.xml, and finally manager_descriptions.xml.
			if (!descriptionFile.exists()) // language_country_variant(e.g. en_US_UA)
			{
				if (locale.getVariant().length() != 0)
					descriptionFile = new File(xmlDir,
							appName + descriptions + "_" + new Locale(locale.getLanguage(), locale.getCountry())   + XML_SUFFIX); //$NON-NLS-1$
			}
			
			if (!descriptionFile.exists()) // language_country (e.g. en_US)
			{
				if (locale.getCountry().length() != 0)
					descriptionFile = new File(xmlDir, appName + descriptions + "_" + new Locale(locale.getLanguage()) + XML_SUFFIX); //$NON-NLS-1$
			}
			
			if (!descriptionFile.exists()) // language
				descriptionFile = new File(xmlDir, appName + descriptions + XML_SUFFIX); //$NON-NLS-1$

			localizedFiles.put(descriptionFileKey, descriptionFile);
		}

		logger.debug("Description file: [" + descriptionFile + "]"); //$NON-NLS-1$ //$NON-NLS-2$
		return descriptionFile;
	}

	/**
	 * 지정된 로캘을 기반으로 하여 적합한 도움말 XSL 파일에 대한 {@link File} 객체를 반환한다.
	 *
	 * @param locale 로캘
	 * @return 지정된 로캘에 적합한 도움말 XSL 파일
	 */
	private static File getHelpFile(final Locale locale)
	{
		logger.trace("Entering getHelpFile(" + locale + ")..."); //$NON-NLS-1$

		// 지정된 로캘에 적합한 파일 이름을 확인한다.
		final Object helpFileKey = makeKey(context_help, locale);
		// The key uses "context_help" as its app name, so it shares localizedFiles with the
		// description entries without colliding with them, unless an app is itself named
		// "context_help".
		File helpFile = (File) localizedFiles.get(helpFileKey);
		
		if (helpFile == null) // 캐시에 없음
		{
			// 응용 프로그램 루트 디렉토리를 얻을 수 없는 경우 -> 가정
			if (xmlDir == null)
			{
				if (applicationRoot == null)
				{
					String appRoot = amConfig.getApplicationRoot();
					if(appRoot == null) {
						applicationRoot = new File(".");
					}else{
						applicationRoot = new File(amConfig.getApplicationRoot());
					}
				}
				xmlDir = new File(applicationRoot, XML_DIR);
			}
			
			// This uses the same chain as the description file. For example, en_US tries
			// context_help_en_US.xsl, then context_help_en.xsl, then context_help.xsl.
			helpFile = new File(xmlDir, context_help + '_' + locale + XSL_SUFFIX);
			if (!helpFile.exists()) // 현재 언어 + 국가 + 변형 (예: en_US_UA)
			{
				if (locale.getVariant().length() != 0)
					helpFile = new File(xmlDir,
							context_help + '_' + new Locale(locale.getLanguage(), locale.getCountry()) + XSL_SUFFIX);
			}

			if (!helpFile.exists()) // 현재 언어 + 국가 (예: en_US)
			{
				if (locale.getCountry().length() != 0)
					helpFile = new File(xmlDir, context_help + '_' + new Locale(locale.getLanguage())   + XSL_SUFFIX);
			}
			if (!helpFile.exists()) // 현재 언어 (예: en)
				helpFile = new File(xmlDir, context_help + XSL_SUFFIX);

			// 맵에 추가하여 나중에 빠르게 검색할 수 있게 한다.
			localizedFiles.put(helpFileKey, helpFile);
		}

		logger.debug("Help file: [" + helpFile + "]"); //$NON-NLS-1$ //$NON-NLS-2$

		return helpFile;
	}

	/**
	 * 문자열을 HTML로 작성할 대 안전한 문자열로 만든다.
	 * (7-bit ASCII 이외의 문자는 숫자 문자 참조로 바꾼다.)
	 */
	private static String convertToSafeHTML(String stringToConvert)
	{
		logger.trace("Entering convertToSafeHTML(" + stringToConvert + ")..."); //$NON-NLS-1$
		// Null and empty input are returned as they are.
		if (stringToConvert == null || stringToConvert.length() == 0)
			return stringToConvert;

		StringBuffer buffer = new StringBuffer(stringToConvert.length());
		for (int i = 0; i < stringToConvert.length(); i++)
		{
			char oneCharacter = stringToConvert.charAt(i);

			// Only chars above 127 are converted. For example, 'é' (233) becomes "&#233;". Markup
			// characters such as '<' and '&' pass through unchanged.
			if (oneCharacter > 127)
				buffer.append("&#" + ((int) oneCharacter) + ";"); //$NON-NLS-1$ //$NON-NLS-2$
			else
				buffer.append(oneCharacter);
		}

		logger.debug("String as HTML: [" + buffer.toString() + "]"); //$NON-NLS-1$ //$NON-NLS-2$

		return buffer.toString();
	}

	/**
	 * {@link #doPost( HttpServletRequest request, HttpServletResponse response )}에서 매번 파일을 여는 것을 피하기 위해
	 * 설명이 파일이 Map으로 로드된다.
	 * @param appName 설명 파일이 들어있는 응용 프로그램
	 * @return 도움말 element ID와 도움말 문자열을 담은 Map
	 */
	protected HashMap buildMap(String appName, Locale locale)
	{
		logger.trace("Entering buildMap(" + appName + ", " + locale + ") ..."); //$NON-NLS-1$
		Document doc = null;
		HashMap elementMap = new HashMap();
		File fName = getDescriptionFile(appName, locale);
		StringWriter buffer = new StringWriter();
		try
		{
			// The canonical-path check keeps a requested app name such as "../x" from reading a
			// file outside xmlDir. When the check fails, the empty map sends doPost to the default
			// application.
			if (!isInsideDirectory(xmlDir, fName))
			{
				logger.warn("buildMap(): File [" + fName + "] is outside of " + xmlDir); //$NON-NLS-1$ //$NON-NLS-2$
				return elementMap;
			}

			FileInputStream ins = new FileInputStream(fName);

			StringWriter styleSheetBuffer = new StringWriter();
			BufferedReader reader = new BufferedReader(new InputStreamReader(ins, HELP_CHARSET));
			String s;
			while ((s = reader.readLine()) != null)
			{
				// Put new data on aString and append a "\n" so that XML is just a touch more readable.
				String aString = s.trim() + "\n"; //$NON-NLS-1$
				// The DOCTYPE line is dropped, so the parser never sees or resolves a DTD.
				if (aString.startsWith("<!DOCTYPE")) //$NON-NLS-1$
					continue;
				else if (aString.startsWith("<?xml")) // If we have XML -> open doc element //$NON-NLS-1$
				{
					// A text/css stylesheet declaration is dropped from both buffers.
					if (aString.indexOf("text/css") > 0) // attached style -> skip //$NON-NLS-1$
						continue;
					else if (aString.indexOf("text/xsl") > 0) // attached xsl -> specially treat //$NON-NLS-1$
						aString = fillHRef(aString, XSL_URL);
					else
						buffer.write(aString);

					// Every "<?xml" line that is kept also goes into the prefix. doPost writes
					// that prefix ahead of each help element.
					styleSheetBuffer.write(aString);					
					continue;
				}

				buffer.write(aString);
			} // End while
			
			// The prefix is stored under PREFIX_KEY. That is a plain Object, so it can never
			// collide with a String element id.
			elementMap.put(PREFIX_KEY, convertToSafeHTML(styleSheetBuffer.toString()));
			ins.close();
		}
		catch (FileNotFoundException e)
		{ // It's OK if some application files don't exists
			logger.debug("buildMap(): File [" + fName + " not found, cause: " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			return elementMap;
		}
		catch (IOException ioe)
		{
			logger.error("buildMap(): Error reading help file: " + fName); //$NON-NLS-1$
			return elementMap;
		}

		try
		{
			doc = XMLPool.buildDocument(new StringReader(buffer.toString()));
		} 
		catch (final AMSParsingException ape)
		{
			logger.error("Parsing error when parsing file [" + buffer + "]"); //$NON-NLS-1$ //$NON-NLS-2$
			String meta = "<meta http-equiv='Pragma' content='no-cache'> \n" + //$NON-NLS-1$
					"<meta http-equiv='Cache-Control' content='no-store, no-cache, must-revalidate'> \n" + //$NON-NLS-1$
					"<meta http-equiv='Expires' content='0'> \n"; //$NON-NLS-1$
			logger.error("<HTML><HEAD>" + meta + "</HEAD><BODY>" + ape.getMessage() + "</BODY></HTML>\n"); //$NON-NLS-1$
			return elementMap;
		}

		XMLOutputter xmlOutputter = new XMLOutputter();
		Element containerElement = findContainer(doc.getRootElement());

		if (containerElement == null)	//	No help elements found
		{
			logger.error("No ua_property elements found in " + fName); //$NON-NLS-1$
			return elementMap;
		}
		StringWriter aStringWriter;
		for (Iterator i = containerElement.getChildren(HELP_ELEMENT).iterator(); i.hasNext();)
		{
			Element aElement = (Element) i.next();
			// HashMap just needs a key and a string.  Use the ID as the key,
			// and the XML help element as a string.
			String elementId = aElement.getAttributeValue(HELP_KEY_ATTR);

			aStringWriter = new StringWriter();

			try
			{
				xmlOutputter.output(aElement, aStringWriter);
				// The element is serialized before the id is checked, so the debug log can show an
				// element that was skipped.
				if (elementId == null || elementId.trim().length() == 0)
				{
					logger.warn("Skipping help element with bad ID"); //$NON-NLS-1$
					logger.debug("build:" + aStringWriter.toString());  //$NON-NLS-1$
				}else {
					// A later element with the same id replaces an earlier one in the map.
					elementMap.put(elementId, convertToSafeHTML(aStringWriter.toString()));
				}
			} catch (IOException ioe)
			{
				logger.error("Error writing help string for: " + elementId); //$NON-NLS-1$
			}
		}

		return elementMap;
	}

	/**
	 * 지정된 파일이 디렉토리 안에 있는지 확인한다.
	 */
	private static boolean isInsideDirectory(final File dir, final File file) throws IOException
	{
		// Both paths are canonicalized, so "..", "." and symbolic links are resolved before they
		// are compared.
		String base = dir.getCanonicalPath();
		// The trailing separator stops a sibling from matching by prefix. For example, base
		// "/app/xml" becomes "/app/xml/", so "/app/xmlother/a.xml" is rejected and
		// "/app/xml/a.xml" is accepted.
		if (!base.endsWith(File.separator))
			base = base + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * HTML파일중 href에 대한 tag를 filler로 채운다.
	 */
	private String fillHRef(String line, String filler)
	{
		logger.trace("Entering fillHRef(" + line + ", " + filler + ")..."); //$NON-NLS-1$
		// Only the first href="..." is rewritten. For example, `<?xml-stylesheet type="text/xsl"
		// href="a.xsl"?>` with filler U becomes `... href="U"?>`. A line without a closing quote
		// is returned unchanged.
		String[] parts = line.split("href\\s*=\\s*\""); //$NON-NLS-1$
		if (parts.length > 1)
		{
			int delim = parts[1].indexOf('\"');
			if (delim != -1)
				return parts[0] + "href=\"" + filler + parts[1].substring(delim);
		}

		return line;
	}

	/**
	 * Searches the root element for help elements and returns the first parent
	 * element of the set. Returns null if no help elements are present in the
	 * root element.
	 */
	private Element findContainer(final Element featureElement)
	{
		logger.trace("Entering findContainer(" + featureElement + ")..."); //$NON-NLS-1$
		
		Element element = null;
		
		// The search is depth-first in document order. It returns the parent of the first
		// ua_property found, and the first non-null result from a subtree ends the loop.
		for (Iterator i = featureElement.getChildren().iterator(); element == null && i.hasNext();)
		{
			Element currentElement = (Element) i.next();
			// The name is matched without regard to case here, while buildMap collects children by
			// the exact name.
			if (currentElement.getName().equalsIgnoreCase(HELP_ELEMENT))
			{
				element = featureElement;
				break;
			}
			element = findContainer(currentElement);
		}

		return element;
	}

	/**
	 * /css/context_help.css 파일을 읽어들여서 응답에 출력한다.
	 */
	protected void generateStyle(HttpServletRequest aRequest, HttpServletResponse aResponse)
	{
		logger.trace("Entering generateStyle(" + aRequest + ", " + aResponse + ")..."); //$NON-NLS-1$
		
		try
		{
			InputStream in = getServletContext().getResourceAsStream(STYLE_FILE);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, HELP_CHARSET));
			String s;
			// Lines are written without their line breaks, so the CSS reaches the response as one
			// joined line.
			while ((s = reader.readLine()) != null)
			{
				aResponse.getWriter().write(s);
			}
			in.close();
		} catch (FileNotFoundException e)
		{
			logger.error("Can't read " + STYLE_FILE); //$NON-NLS-1$
			logger.error(e);
		} catch (IOException ioe)
		{
			logger.error("Can't read " + STYLE_FILE); //$NON-NLS-1$
			logger.error(ioe);
		}
	}

	/**
	 * 세션의 로캘에 맞는 XSL 스타일시트 파일을 읽어들여서 응답에 출력한다.<br>
	 * 각 줄의 href는 스타일 URL로 채운다.
	 */
	protected void generateXSL(HttpServletRequest aRequest, HttpServletResponse aResponse)
	{
		logger.trace("Entering generateXSL(" + aRequest + ", " + aResponse + ")..."); //$NON-NLS-1$
		
		HttpSession session = aRequest.getSession();

		// The locale comes from the session attribute "AffiniumLocale", the same attribute doPost
		// reads.
		Locale locale = (Locale) session.getAttribute("AffiniumLocale");

		File fName = getHelpFile(locale);

		try
		{
			FileInputStream ins = new FileInputStream(fName);
			BufferedReader reader = new BufferedReader(new InputStreamReader(ins, HELP_CHARSET));
			String s;
			while ((s = reader.readLine()) != null)
			{
				// Each XSL line is converted to numeric references first. Its first href is then
				// pointed at the style URL.
				aResponse.getWriter().write(fillHRef(convertToSafeHTML(s), STYLE_URL));
			}
			ins.close();
		} catch (FileNotFoundException e)
		{
			logger.error("Can't read " + fName); //$NON-NLS-1$
			logger.error(e);
		} catch (IOException ioe)
		{
			logger.error("Can't read " + fName); //$NON-NLS-1$
			logger.error(ioe);
		}
	}

	/**
	 * 매개변수에 따라, 도움말 시스템에서 필요한 파일을 생성하여 출력한다.
	 * @see #doPost( HttpServletRequest aRequest, HttpServletResponse aResponse )
	 */
	protected void doGet(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException, IOException
	{
		// return style sheet?
		if (aRequest.getParameter(PARAM_STYLE) != null)
			generateStyle(aRequest, aResponse);

		// return XSL sheet?
		else if (aRequest.getParameter(PARAM_XSL) != null)
			generateXSL(aRequest, aResponse);
		else
			// handle normal query
			doPost(aRequest, aResponse);
	}

	/**
	 * Response에 특정 응용 프로그램에 대해 지정된 키값에 해당하는 도움말 문자열을 XML의 구조에 맞게 작성한다.<br>
	 * 매개변수 값이 전혀 없거나 일부만 불완전한 경우, 에러메세지가 작성된다.<br>
	 * 응용 프로그램의 설명 파일을 찾지 못한 경우, 기본 응용 프로그램의 설명을 사용한다. 도움말 문자열을 찾지 못하면 에러 메세지를 고지한다.
	 *
	 * @param request HttpServletRequest 객체
	 * @param response HttpServletResponse 객체를 받아서 에러 메시지와 도움말 문자열을 출력한다.
	 * @throws ServletException
	 * @throws IOException
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		HttpSession session = request.getSession();
		Locale locale = (Locale) session.getAttribute("AffiniumLocale");
		String appName = request.getParameter(PARAM_APP_NAME);
		String helpKey = request.getParameter(PARAM_HELP_KEY);
		String refreshStr = request.getParameter(PARAM_REFRESH);
		HashMap appDescriptions = null;
		// Refresh empties only the parsed-description cache. Resolved file names in localizedFiles
		// stay cached.
		if (refreshStr != null) // Refresh requested, clear help map
			synchronized (helpApps)
			{
				helpApps.clear();
			}

		if (appName == null || helpKey == null)
		{
			UIUtil.setNoCacheHeader(response);
			response.getWriter().println("<HTML><BODY>Missing arguments for help request.</BODY></HTML>\n");
			return;
		}

		// The app name is lower-cased, so the cache key and the file name ignore the case of the
		// request parameter.
		appName = appName.toLowerCase();
		Object hKey = makeKey(appName, locale);
		// The whole lookup, build and fallback sequence holds the helpApps lock. Concurrent
		// requests therefore parse a given file only once, while other requests wait behind a slow
		// build.
		synchronized (helpApps)
		{
			// helpMap has key of application and Locale, and value of another Map.
			// The sub-map has the keys of help element ID's and the value of the help string.
			appDescriptions = (HashMap) helpApps.get(hKey);
			if (appDescriptions == null) // Cache not available, go build map from XML file
			{
				appDescriptions = buildMap(appName, locale);
				
				// An empty map means the app's file gave nothing, so the default app's map is used
				// and cached under the requested app's key as well. After that, the requested app
				// is not reread until a refresh.
				if (appDescriptions.size() == 0) 		// No XML file yet?  Use default appName
				{
					Object defaultKey = makeKey(defaultApp, locale);	// If we have problems, use the default app help map.
					appDescriptions = (HashMap) helpApps.get(defaultKey);
					
					if (appDescriptions == null) 		// We don't have the default appName yet
					{
						appDescriptions = buildMap(defaultApp, locale);		// Try defaultAppName map
						if (appDescriptions == null)						//		We failed.  skip caching
							logger.warn("No help file found for " + appName); //$NON-NLS-1$
						else
							helpApps.put(defaultKey, appDescriptions); // Cache default app map
					}
				}
				
				// An empty default map is cached too, so a missing default file is not retried on
				// every request.
				if (appDescriptions != null)
					helpApps.put(hKey, appDescriptions); // Cache appName map
			}
		}

		// Declare helpPrefix from help Descriptions
		String helpPrefix = (String) appDescriptions.get(PREFIX_KEY);	//	PREFIX_KEY holds the XML declaration and stylesheet lines
		// helpString contains the HTML sent in the response
		String helpString = (String) appDescriptions.get(helpKey);		//	The helpKey maps to the help element in XML

		// If we found the appName values
		PrintWriter outWriter = response.getWriter();
		// The prefix is null when no description file could be read or parsed, for both the
		// requested and the default app.
		if (helpPrefix == null)		// If file was unable to stream due to missing file
		{
			String errMess = new Form(request).createMsg("Helpless"); // Use help less format
			logger.error("InlineHelp.doPost(): prefix is null"); //$NON-NLS-1$
			outWriter.println(errMess);
		}
		else if (helpString == null)		// 	Can't find this page, display error msg
		{
			String errMess = new Form(request).createMsg("Helpless"); // Use help less format
			logger.error("InlineHelp.doPost(): text is null for key [" + helpKey + "]"); //$NON-NLS-1$
			outWriter.println(errMess);
		}
		else
		{
			// The content type is set to XML only on success. Both error branches write the
			// "Helpless" message with the default content type.
			response.setContentType("text/xml");

			// The prefix carries the XML declaration and stylesheet lines, so it has to be written
			// before the element.
			outWriter.println(helpPrefix);

			outWriter.println(helpString);
		}
	}

	/**
	 * Servlet 종료 시 호출된다.
	 */
	public void destroy()
	{
		logger.trace("Entering destroy()..."); //$NON-NLS-1$
	}

	/**
	 * Servlet의 초기화를 진행한다.
	 */
	public void init() throws ServletException
	{
		logger.trace("Entering init()..."); //$NON-NLS-1$
	}
	
}
