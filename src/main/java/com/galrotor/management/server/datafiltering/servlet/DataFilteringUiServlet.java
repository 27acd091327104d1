/*
 * Streams a static resource from the web application's servlet context back to the client, with
 * the content type chosen from the path's extension by the nested extension table. GET and POST
 * share one handler: it strips the context path from the URI for messages, looks up the path info
 * as a context resource unless the path climbs with ".." or starts in WEB-INF or META-INF, and
 * copies the resource to the response in 4 KB chunks. An unresolved or refused path raises the
 * invalid-request exception instead of writing a body.
 */
package com.galrotor.management.server.datafiltering.servlet;

import com.galrotor.manager.exceptions.InvalidRequestException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Serves the servlet context resource named by the request path info,
 * with a content type derived from its file extension.
 * 
 */
public class DataFilteringUiServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The log4j logger for this class.
	 */
	private static Logger logger = Logger.getLogger(DataFilteringUiServlet.class.getName());

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET is handled exactly like POST, so both methods serve the same resources.
		doPost(request, response);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		logger.debug("DataFilteringUiServlet.doPost getContextPath = "+request.getContextPath());
		String contextPath = request.getContextPath();
		String uri = request.getRequestURI();
		// The context path is removed only when the URI starts with it; the trimmed uri appears
		// only in log and error messages, while the lookup itself uses the path info.
		if (uri.indexOf(contextPath) == 0) {
			uri = uri.substring(contextPath.length());
		}

		String pathInfo = request.getPathInfo();
		// The type comes from the path info, so it follows the requested file name, and it is set
		// before any body bytes are written to the output stream.
		String mimeType = MimeTypes.getMimeType(pathInfo);
		response.setContentType(mimeType);
		logger.debug("DataFilteringUiServlet.doPost uri = "+uri);
		logger.debug("DataFilteringUiServlet.doPost pathInfo= '"+pathInfo+"'");
		logger.debug("DataFilteringUiServlet.doPost mimeType= '"+mimeType+"'");		
		ServletOutputStream out = null;
		InputStream is = null;
		try {
			// Refused paths are treated like missing ones: a null URL takes the same
			// invalid-request branch, so a request into WEB-INF gets the same answer as a
			// nonexistent file.
			URL resUrl = isHiddenResourcePath(pathInfo) ? null : getServletContext().getResource(pathInfo);
			if (resUrl == null) {
				logger.error("Invalid data filter uri: "+ uri + " and invalid path info: "+ pathInfo + ". Redirecting to Incorrect url errorpage.");
				// Thrown before the output stream is opened, so nothing has been written yet and
				// the finally block has nothing to close.
				throw InvalidRequestException.invalidClientRequest(uri);
			}
			out = response.getOutputStream();
			is = resUrl.openStream();
			// Copies in 4096-byte chunks until read returns -1; only bytesRead bytes are written
			// each pass because the final read usually fills the buffer only partly.
			byte[] buf= new byte[4096];
			int bytesRead;
			while ( (bytesRead=is.read(buf)) != -1) {
				out.write(buf,0,bytesRead);
			}
			out.flush();
		} finally {
			// Each stream is closed only if it was opened, the input first.
			if (is != null) {
				is.close();
			}
			if (out != null) {
				out.close();				
			}
		}
	}
	
	/**
	 * Returns true when the path must not be served: any segment equal to ".." after trimming, or
	 * a first real segment of WEB-INF or META-INF in any letter case. Backslashes become slashes
	 * first, and empty or "." segments are skipped when finding the first segment. Examples:
	 * "/WEB-INF/web.xml" splits into "", "WEB-INF", "web.xml" and is hidden; "/./meta-inf/x" is
	 * hidden; "/a/../b" is hidden; "/css/app.css" is not. A null path returns false and is left to
	 * getResource.
	 */
	private static boolean isHiddenResourcePath(String path) {
		if (path == null) {
			return false;
		}
		String first = null;
		for (String segment : path.replace('\\', '/').split("/")) {
			if (segment.trim().equals("..")) {
				return true;
			}
			// The ".." test above runs on every segment, so a ".." after the first real segment
			// still hides the path.
			if (first == null && segment.length() > 0 && !segment.equals(".")) {
				first = segment.trim();
			}
		}
		return first != null && (first.equalsIgnoreCase("WEB-INF") || first.equalsIgnoreCase("META-INF"));
	}

	/**
	 * Maps a file name to a MIME type by its last extension, lower-cased, falling back to
	 * application/octet-stream.
	 */
	public static class MimeTypes {
		public static String getMimeType(String filename) {
			String mime = "application/octet-stream";
			// lastIndexOf finds the final dot, so "app.min.JS" yields ".JS", lowered to ".js" and
			// mapped to application/x-javascript; the key keeps the dot. A name with no dot, or an
			// extension missing from the table, keeps the default. A dot in a directory name
			// counts too: "/v1.2/readme" gives ".2/readme", which is not in the table.
			int extPos = filename.lastIndexOf(".");
			if (extPos >=0) {
				String ext = filename.substring(extPos);
				ext=ext.toLowerCase();
				String found = (String)extToMime.get(ext);
				if (found != null) {
					mime = found;
				}
			}
			return mime;
		}

		/**
		 * Filled once by the static block below when the class initializes and only read
		 * afterward; keys are lower-case extensions with a leading dot, which is why getMimeType
		 * lowers the extension before lookup. This field initializer comes before the static block
		 * in the source, so it runs first and the map exists when the block fills it.
		 */
		private static HashMap extToMime = new HashMap();
		static {
			// Extensions are matched exactly, so each spelling variant, such as ".jpg", ".jpeg"
			// and ".jpe", needs its own entry.
			extToMime.put(".ai","application/postscript");
			extToMime.put(".aif","audio/x-aiff") ;
			extToMime.put(".aifc","audio/x-aiff") ;            
			extToMime.put(".aiff","audio/x-aiff") ;
			extToMime.put(".asc","text/plain");             
			extToMime.put(".au","audio/basic");
			extToMime.put(".avi","video/x-msvideo");
			extToMime.put(".bcpio","application/x-bcpio");
			extToMime.put(".bin","application/octet-stream");
			extToMime.put(".c","text/plain");
			extToMime.put(".cc","text/plain");	extToMime.put(".ccad","application/clariscad");
			extToMime.put(".cdf","application/x-netcdf");
			extToMime.put(".class","application/octet-stream");
			extToMime.put(".cpio","application/x-cpio");               
			extToMime.put(".cpt","application/mac-compactpro");
			extToMime.put(".csh","application/x-csh");           
			extToMime.put(".css","text/css");
			extToMime.put(".dcr","application/x-director");
			extToMime.put(".dir","application/x-director");
			extToMime.put(".dms","application/octet-stream");
			extToMime.put(".doc","application/msword");

			extToMime.put(".drw","application/drafting");
			extToMime.put(".dvi","application/x-dvi");	extToMime.put(".dwg","application/acad");
			extToMime.put(".dxf","application/dxf");
			extToMime.put(".dxr","application/x-director");
			extToMime.put(".eps","application/postscript");	extToMime.put(".etx","text/x-setext");
			extToMime.put(".exe","application/octet-stream");
			extToMime.put(".ez","application/andrew-inset");
			extToMime.put(".f","text/plain");
			extToMime.put(".f90","text/plain");
			extToMime.put(".fli","video/x-fli");
			extToMime.put(".gif","image/gif");
			extToMime.put(".gtar","application/x-gtar");
			extToMime.put(".gz","application/x-gzip");
			extToMime.put(".h","text/plain");
			extToMime.put(".hdf","application/x-hdf");
			extToMime.put(".hh","text/plain");
			extToMime.put(".hqx","application/mac-binhex40");
			extToMime.put(".htm","text/html");
			extToMime.put(".html","text/html");
			extToMime.put(".ice","x-conference/x-cooltalk");
			extToMime.put(".ief","image/ief");
			extToMime.put(".iges","model/iges");
			extToMime.put(".igs","model/iges");
			extToMime.put(".ips","application/x-ipscript");
			extToMime.put(".ipx","application/x-ipix");
			extToMime.put(".jpe","image/jpeg");
			extToMime.put(".jpeg","image/jpeg");
			extToMime.put(".jpg","image/jpeg");
			extToMime.put(".js","application/x-javascript");
			extToMime.put(".kar","audio/midi");
			extToMime.put(".latex","application/x-latex");
			extToMime.put(".lha","application/octet-stream");
			extToMime.put(".lsp","application/x-lisp");
			extToMime.put(".lzh","application/octet-stream");
			extToMime.put(".m","text/plain");
			extToMime.put(".man","application/x-troff-man");
			extToMime.put(".me","application/x-troff-me");
			extToMime.put(".mesh","model/mesh");
			extToMime.put(".mid","audio/midi");
			extToMime.put(".midi","audio/midi");
			extToMime.put(".mif","application/vnd.mif");	
			extToMime.put(".mime","www/mime");
			extToMime.put(".mov","video/quicktime");
			extToMime.put(".movie","video/x-sgi-movie");
			extToMime.put(".mp2","audio/mpeg");
			extToMime.put(".mp3","audio/mpeg");
			extToMime.put(".mpe","video/mpeg");
			extToMime.put(".mpeg","video/mpeg");
			extToMime.put(".mpg","video/mpeg");
			extToMime.put(".mpga","audio/mpeg");
			extToMime.put(".ms","application/x-troff-ms");
			extToMime.put(".msh","model/mesh");
			extToMime.put(".nc","application/x-netcdf");
			extToMime.put(".oda","application/oda");
			extToMime.put(".pbm","image/x-portable-bitmap");
			extToMime.put(".pdb","chemical/x-pdb");
			extToMime.put(".pdf","application/pdf");
			extToMime.put(".pgm","image/x-portable-graymap");	
			extToMime.put(".pgn","application/x-chess-pgn");
			extToMime.put(".png","image/png");
			extToMime.put(".pnm","image/x-portable-anymap");
			extToMime.put(".pot","application/mspowerpoint");
			extToMime.put(".ppm","image/x-portable-pixmap");
			extToMime.put(".pps","application/mspowerpoint");
			extToMime.put(".ppt","application/mspowerpoint");
			extToMime.put(".ppz","application/mspowerpoint");
			extToMime.put(".pre","application/x-freelance");
			extToMime.put(".prt","application/pro_eng");
			extToMime.put(".ps","application/postscript");
			extToMime.put(".qt","video/quicktime");
			extToMime.put(".ra","audio/x-realaudio");
			extToMime.put(".ram","audio/x-pn-realaudio");
			extToMime.put(".ras","image/cmu-raster");
			extToMime.put(".rgb","image/x-rgb");
			extToMime.put(".rm","audio/x-pn-realaudio");
			extToMime.put(".roff","application/x-troff");
			extToMime.put(".rpm","audio/x-pn-realaudio-plugin"); extToMime.put(".rtf","text/rtf");		extToMime.put(".rtx","text/richtext");
			extToMime.put(".scm","application/x-lotusscreencam");	extToMime.put(".set","application/set");
			extToMime.put(".sgm","text/sgml");		extToMime.put(".sgml","text/sgml");		extToMime.put(".sh","application/x-sh");
			extToMime.put(".shar","application/x-shar");
			extToMime.put(".silo","model/mesh");

			extToMime.put(".sit","application/x-stuffit");
			extToMime.put(".skd","application/x-koan");	extToMime.put(".skm","application/x-koan");	extToMime.put(".skp","application/x-koan");
			extToMime.put(".skt","application/x-koan");
			extToMime.put(".smi","application/smil");
			extToMime.put(".smil","application/smil");
			extToMime.put(".snd","audio/basic");
			extToMime.put(".sol","application/solids");
			extToMime.put(".spl","application/x-futuresplash");	extToMime.put(".src","application/x-wais-source");	extToMime.put(".step","application/STEP");
			extToMime.put(".stl","application/SLA");
			extToMime.put(".stp","application/STEP");
			extToMime.put(".sv4cpio","application/x-sv4cpio");
			extToMime.put(".sv4crc","application/x-sv4crc");
			extToMime.put(".swf","application/x-shockwave-flash");
			extToMime.put(".t","application/x-troff");
			extToMime.put(".tar","application/x-tar");
			extToMime.put(".tcl","application/x-tcl");
			extToMime.put(".tex","application/x-tex");
			extToMime.put(".texi","application/x-texinfo");
			extToMime.put(".texinfo","application/x-texinfo");	extToMime.put(".tif","image/tiff");		extToMime.put(".tiff","image/tiff");
			extToMime.put(".tr","application/x-troff");
			extToMime.put(".tsi","audio/TSP-audio");
			extToMime.put(".tsp","application/dsptype");		extToMime.put(".tsv","text/tab-separated-values");
			extToMime.put(".txt","text/plain");
			extToMime.put(".unv","application/i-deas");
			extToMime.put(".ustar","application/x-ustar");
			extToMime.put(".vcd","application/x-cdlink");         
			extToMime.put(".vda","application/vda");
			extToMime.put(".viv","video/vnd.vivo");

			extToMime.put(".vivo","video/vnd.vivo");
			extToMime.put(".vrml","model/vrml");
			extToMime.put(".wav","audio/x-wav");
			extToMime.put(".wrl","model/vrml");
			extToMime.put(".xbm","image/x-xbitmap");
			extToMime.put(".xlc","application/vnd.ms-excel");	extToMime.put(".xll","application/vnd.ms-excel");	extToMime.put(".xlm","application/vnd.ms-excel");
			extToMime.put(".xls","application/vnd.ms-excel");	extToMime.put(".xlw","application/vnd.ms-excel");	extToMime.put(".xml","text/xml");
			extToMime.put(".xpm","image/x-xpixmap");
			// Extensions not listed here, such as ".json" or ".svg", fall through to
			// application/octet-stream in getMimeType.
			extToMime.put(".xwd","image/x-xwindowdump");	extToMime.put(".xyz","chemical/x-pdb");	extToMime.put(".zip","application/zip");
		}
	}
}
