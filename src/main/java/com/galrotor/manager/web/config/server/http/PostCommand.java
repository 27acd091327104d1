package com.galrotor.manager.web.config.server.http;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;

/**
 * This class represents a command from a client to a POST operation on the tree.
 */
public abstract class PostCommand extends Command {
	

	/**
	 * The request body as sent; subclasses turn it into a Category in their execute().
	 */
	protected Document bodyDocument;
	
	
	/**
	 * Initializes a new POST command.
	 * 
	 * @param suiteName The name of the suite.
	 * @param applicationName The application concerned (may be null).
	 * @param categoryPath The path of the category.
	 * @param bodyDocument The document sent in the request body.
	 * @param protocolVersion The protocol version exchanged with the caller.
	 */
	public PostCommand( final String suiteName, final String applicationName, final String categoryPath, final Document bodyDocument, final String protocolVersion) {
		super(suiteName, applicationName, categoryPath, protocolVersion);
		this.bodyDocument = bodyDocument;
	}


	public Document getBodyDocument() {
		return bodyDocument;
	}

	
	
	/**
	 * @see com.galrotor.manager.web.config.server.http.Command#execute(javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public final void execute(final HttpServletResponse response) throws IOException, ConfigurationServletException {
		// POST commands write nothing to the response; the value returned by execute() is ignored
		// here, so subclasses return null.
		execute();
	}
}
