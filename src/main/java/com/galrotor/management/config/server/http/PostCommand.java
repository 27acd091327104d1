package com.galrotor.management.config.server.http;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;

/**
 * Encapsulates data for executing an HTTP Post command
 *
 */
public abstract class PostCommand extends Command {

	/**
	 * Parsed request body; subclasses read it when they build their object, and it is passed
	 * through the constructor unchanged.
	 */
	protected Document bodyDocument;
	
	public PostCommand(String suiteName,
					   String applicationName,
					   String categoryPath,
					   Document bodyDocument,
					   String protocolVersion) {
		super(suiteName, applicationName, categoryPath, protocolVersion);
		this.bodyDocument = bodyDocument;
	} // PostCommand

	// Accessors
	public Document getBodyDocument() {
		return bodyDocument;
	}
    
	/**
	 * Final so every POST runs the same way: the result of execute() is discarded and nothing is
	 * written to the response here.
	 */
	public final void execute(HttpServletResponse response) throws IOException, ConfigurationServletException {
		execute();
		
		// subclasses should write their own version
		// of the protocol that they wish to send
	}
} // PostCommand
