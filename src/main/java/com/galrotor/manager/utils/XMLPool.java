/*
 * Hands out a bounded number of JDOM parsers and uses them to parse XML from streams, readers,
 * files or strings into Documents. The counters and the idle list are static and guarded by the
 * idle list's monitor. getBuilder takes a builder, each buildDocument method parses with it and
 * gives it back through release in a finally block, and release or finalize wakes one waiting
 * caller. Parse and I/O failures become AMSParsingException, carrying the first 1000 characters of
 * input when they can be recovered.
 */
package com.galrotor.manager.utils;

import com.galrotor.manager.exceptions.AMSParsingException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.LinkedList;

import org.apache.log4j.Logger;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Pool of reusable SAXBuilder instances.
 */

public class XMLPool extends SAXBuilder {
	/**
	 * Number of bytes or chars kept by mark() and copied into error messages; also the prefix
	 * length quoted for string input.
	 */
	private static final int FRAGMENT_SIZE = 1000;
	private static final long WAIT_MILLIS = 15000; //15 seconds

	/**
	 * Idle builders ready for reuse; this list is also the lock for the counters and the
	 * wait/notify channel between callers.
	 */
	private static LinkedList builders = new LinkedList();
	/**
	 * Builders currently handed out, counted up in getBuilder and down in release or finalize.
	 */
	private static int usedBuilders = 0;
	/**
	 * Cap on builders handed out at once and on idle builders kept; a new value takes effect on
	 * the next getBuilder or release call.
	 */
	private static int maxBuilders = 10;

	private static Logger logger = Logger.getLogger(XMLPool.class.getName());

	/**
	 * Private, so instances come only from getBuilder.
	 */
	private XMLPool() {
		super();
		//do not resolve external entities
		setFeature("http://xml.org/sax/features/external-general-entities", false);
		setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	}

	/**
	 * When a collected builder is finalized, it gives back its slot and wakes one waiter.
	 */
	protected void finalize() {
		synchronized(builders) {
			if (usedBuilders > 0) usedBuilders--;
			builders.notify();
		}
	}

	public static int getMaxBuilders() {
		return maxBuilders;
	}

	public static void setMaxBuilders(int i) {
		maxBuilders = i;
	}

	/**
	 * Reuses an idle builder first, creates one while under the limit, otherwise waits; returns
	 * null if none is free within 15 seconds in all or the wait is interrupted.
	 */
	public static XMLPool getBuilder() {
		XMLPool builder = null;
		boolean interruption = false;
		long deadline = System.currentTimeMillis() + WAIT_MILLIS;

		synchronized(builders) {
			while (true) {
				if (builders.size() > 0) {
					builder = (XMLPool)builders.remove(0);
					usedBuilders++;
					break;
				} else if (usedBuilders < maxBuilders) {
					builder = new XMLPool();
					usedBuilders++;
					break;
				} else {
					// Recomputed on each pass, so an early or spurious wake-up shortens the
					// 15-second budget rather than restarting it.
					long remaining = deadline - System.currentTimeMillis();
					if (remaining <= 0) {
						break;
					}
					try {
						// Waits at most 15 seconds in all; if woken with no builder free, the
						// loop waits out the rest of that time.
						builders.wait(remaining);
					} catch (Exception oops) {
						interruption = true;
						// Restores the interrupt flag that wait() clears, so callers can still see
						// the interruption.
						Thread.currentThread().interrupt();
						break;
					}
				}
			}
		}

		if (builder != null) {
			logger.debug("XMLPool builder is not NULL...");
		} else if (interruption) {
			logger.error("Interrupted while waiting for a builder.  Returning null.");
		} else {
			logger.error("Waited " + (WAIT_MILLIS / 1000) +
				" seconds for a builder.  Returning null.");
		}

		return builder;
	}

	/**
	 * The builder of getBuilder, or an AMSParsingException for the given source when none is
	 * available.
	 */
	private static XMLPool acquireBuilder(String source) throws AMSParsingException {
		XMLPool builder = getBuilder();
		if (builder == null) {
			throw AMSParsingException.xml(source, new IOException("No XML builder available"));
		}
		return builder;
	}

	public static org.jdom.Document buildDocument(InputStream in)
		throws AMSParsingException {
		org.jdom.Document doc = null;
		// Taken before the try, so a failed acquisition throws without calling release.
		XMLPool builder = acquireBuilder(in.toString());
		if (in.markSupported()) {
			// Marks the start so that, after a parse error, reset can go back and copy up to 1000
			// chars of the document into the message.
			in.mark(FRAGMENT_SIZE);
		}
		try {
			try {
				doc = builder.build(in);
			} catch (JDOMException oops) {
				if (in.markSupported()) {
					char[] buffer = new char[FRAGMENT_SIZE];
					// If the parser has read past the mark limit, reset can throw IOException,
					// which the outer catch turns into an exception naming only in.toString().
					in.reset();
					new InputStreamReader(in).read(buffer, 0, FRAGMENT_SIZE);
					throw AMSParsingException.xml(new String(buffer), oops);
				} else {
					throw AMSParsingException.xml("InputStream", oops);
				}
			}
		} catch (IOException oops) {
			throw AMSParsingException.xml(in.toString(), oops);
		} finally {
			builder.release();
		}
		return doc;
	}

	public static org.jdom.Document buildDocument(Reader in)
		throws AMSParsingException {
		org.jdom.Document doc = null;
		XMLPool builder = acquireBuilder(in.toString());
		try {
			// Reader.mark can throw IOException, so it sits inside the try here, unlike in the
			// InputStream variant.
			if (in.markSupported()) {
				in.mark(FRAGMENT_SIZE);
			}
			try {
				doc = builder.build(in);
			} catch (JDOMException oops) {
				if (in.markSupported()) {
					char[] buffer = new char[FRAGMENT_SIZE];
					in.reset();
					in.read(buffer, 0, FRAGMENT_SIZE);
					throw AMSParsingException.xml(new String(buffer), oops);
				} else {
					throw AMSParsingException.xml("Reader", oops);
				}
			}
		} catch (IOException oops) {
			throw AMSParsingException.xml(in.toString(), oops);
		} finally {
			builder.release();
		}

		return doc;
	}

	public static org.jdom.Document buildDocument(File in)
		throws AMSParsingException {
		org.jdom.Document doc = null;
		XMLPool builder = acquireBuilder(in.getAbsolutePath());
		try {
			doc = builder.build(in);
		} catch (JDOMException oops) {
			throw AMSParsingException.xml(in.getAbsolutePath(), oops);
		} catch (IOException oops) {
			throw AMSParsingException.xml(in.getAbsolutePath(), oops);
		} finally {
			builder.release();
		}
		return doc;
	}

	public static org.jdom.Document buildDocument(String in)
		throws AMSParsingException {
		org.jdom.Document doc = null;
		XMLPool builder = acquireBuilder("String");
		try {
			doc = builder.build(in);
		} catch (JDOMException oops) {
			// Example: a 5000-char input yields its first 1000 chars in the message; a 200-char
			// input is quoted whole.
			if (in.length() > FRAGMENT_SIZE) {
				throw AMSParsingException.xml(in.substring(0, FRAGMENT_SIZE), oops);
			} else {
				throw AMSParsingException.xml(in, oops);
			}
		} catch (IOException oops) {
			if (in.length() > FRAGMENT_SIZE) {
				throw AMSParsingException.xml(in.substring(0, FRAGMENT_SIZE), oops);
			} else {
				throw AMSParsingException.xml(in, oops);
			}
		} finally {
			builder.release();
		}
		return doc;
	}

	public void release() {
		synchronized(builders) {
			// With a full idle list the builder is dropped, but the in-use count still falls, so a
			// later getBuilder may create a new one.
			if (builders.size() < maxBuilders) {
				builders.add(this);
			}
			if (usedBuilders > 0) {
				usedBuilders--;
			}
			// notify wakes a single waiter, which then takes this builder or the freed slot.
			builders.notify();
		}
	}
}
