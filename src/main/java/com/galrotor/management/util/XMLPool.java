package com.galrotor.management.util;

import com.galrotor.management.exceptions.AMSParsingException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.LinkedList;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Pools SAXBuilder instances; usedBuilders counts builders handed out and not yet returned.
 */
public class XMLPool extends SAXBuilder {
   /** The number of characters from an XML document to include in error messages **/
   private static final int  FRAGMENT_SIZE = 1000;
   /** The maximum amount of time to wait for a builder, in milliseconds **/
   private static final long WAIT_MILLIS=15000;
   /** Idle builders available for reuse **/
   private static LinkedList builders = new LinkedList();
   private static int        usedBuilders = 0;
   /** By default, make 10 builders available **/
   private static int        maxBuilders = 10;
   /** logger **/
   private static Logger logger = Logger.getLogger(XMLPool.class.getName());


   
   /**
    * Private constructor, so that builders are only obtained through the pool.
    * External entities are not resolved.
    */
   private XMLPool() {
      // Set once per builder, so every pooled instance parses with external entities turned off.
      setFeature("http://xml.org/sax/features/external-general-entities", false);
      setFeature("http://xml.org/sax/features/external-parameter-entities", false);
   }
   
   
   /**
    * Decrements the counter of used builders when an XMLPool object is
    * garbage collected, and wakes up a thread waiting for a builder.
    */
   protected void finalize() {
      synchronized(builders) {
         if (usedBuilders>0) {
            usedBuilders--;
         }
         builders.notify();
      }
   }
   
   public static int getMaxBuilders() {
      return maxBuilders;
   }

   public static void setMaxBuilders(int mB) {
      maxBuilders = mB;
   }

   public static XMLPool getBuilder() {
      XMLPool pool = null;
      boolean interruption = false;
      long deadline = System.currentTimeMillis() + WAIT_MILLIS;
      synchronized (builders) {
         // Loops so that a waiting thread wakes up to take a released builder,
         // or to create a new one once the pool has room again
         //
         while (   (builders.size() <=0    )
                && (usedBuilders >= maxBuilders)
               ) {
            long remaining = deadline - System.currentTimeMillis();
            if (remaining <= 0) {
               break;
            }
            try {
               builders.wait(remaining);
            }
            catch (Exception e) {
               interruption = true;
               Thread.currentThread().interrupt();
               break;
            }
         }

         if (builders.size() > 0) {
            pool = (XMLPool) builders.remove(0);
            usedBuilders++;
         } else if (usedBuilders< maxBuilders) {
            pool = new XMLPool();
            usedBuilders++;
         }
      }

      if (pool !=null)
      {
         logger.debug("XMLPool builder is not NULL...");
      }
      else
      {
         if (interruption) {
            logger.error("Interrupted while waiting for a builder.  Returning null.");
         } else {
            logger.error("Waited " + Long.toString(WAIT_MILLIS/1000) +  " seconds for a builder.  Returning null.");
         }
      }

      // Null is a normal result, so callers must handle it; the buildDocument methods below
      // report it as a parsing error.
      return pool;
   }

   public static Document buildDocument(InputStream document) throws AMSParsingException {
      Document docDocument = null;
      XMLPool pool = getBuilder();
      if (pool == null) {
         throw AMSParsingException.xml(document.toString(), new IOException("No XML builder available"));
      }

      // Set a marker for the first FRAGMENT_SIZE chars of the stream.
      //
      if (document.markSupported()) {
         // The mark lets a failed parse rewind and quote the first FRAGMENT_SIZE characters of the
         // input in the error.
         document.mark(FRAGMENT_SIZE);
      }

      try {
         try {
            docDocument = pool.build(document);
         }
         catch (JDOMException e) {
            if (document.markSupported()) {
               char[] chars = new char[FRAGMENT_SIZE];
               // Reset fails with IOException if the parser read past the mark, which turns into
               // the generic error below.
               document.reset();
               // The fragment is read with the platform default charset, whatever encoding the
               // document itself declares.
               new InputStreamReader(document).read(chars,0,FRAGMENT_SIZE);
               throw AMSParsingException.xml(new String(chars), e);
            } else {
               throw AMSParsingException.xml("InputStream", e);
            }
         }
      }
      catch (IOException e) {
            throw AMSParsingException.xml(document.toString(), e);
      }
      finally {
         pool.release();
      }
      return docDocument;
   }

   public static Document buildDocument(Reader document) throws AMSParsingException {
      Document docDocument = null;
      XMLPool pool = getBuilder();
      if (pool == null) {
         throw AMSParsingException.xml(document.toString(), new IOException("No XML builder available"));
      }

      try {
         // Set a marker for the first FRAGMENT_SIZE chars of the document.
         //
         if (document.markSupported()) {
            document.mark(FRAGMENT_SIZE);
         }

         try {
            docDocument =  pool.build(document);
         }
         catch (JDOMException e) {
            if (document.markSupported()) {
               char[] chars = new char[FRAGMENT_SIZE];
               document.reset();
               document.read(chars, 0, FRAGMENT_SIZE);
               throw AMSParsingException.xml(new String(chars), e);
            } else {
               throw AMSParsingException.xml("Reader", e);
            }
         }
      }
      catch (IOException e) {
            throw AMSParsingException.xml(document.toString(), e);
      }
      finally {
         pool.release();
      }
      return docDocument;
   }

   public static Document buildDocument(File document) throws AMSParsingException {
      Document docDocument = null;
      XMLPool pool = getBuilder();
      if (pool == null) {
         throw AMSParsingException.xml(document.getAbsolutePath(), new IOException("No XML builder available"));
      }

      try {
         docDocument =  pool.build(document);
      }
      catch (JDOMException e) {
            throw AMSParsingException.xml(document.getAbsolutePath(), e);
      }
      catch (IOException e) {
            throw AMSParsingException.xml(document.getAbsolutePath(), e);
      }
      finally {
         pool.release();
      }
      return docDocument;
   }

   public static Document buildDocument(String document) throws AMSParsingException {
      Document docDocument = null;
      XMLPool pool = getBuilder();
      if (pool == null) {
         throw AMSParsingException.xml("String", new IOException("No XML builder available"));
      }
      try {
         // A String is treated by SAXBuilder as a system identifier, so this parses the resource
         // it names, not inline XML.
         docDocument =  pool.build(document);
      }
      catch (JDOMException e)
      {
         // Error text is capped at FRAGMENT_SIZE characters, for example a 5000-character id is
         // cut to its first 1000.
         if (document.length()>FRAGMENT_SIZE) {
            throw AMSParsingException.xml(document.substring(0,FRAGMENT_SIZE), e);
         } else {
            throw AMSParsingException.xml(document, e);
         }
      }
      catch (IOException e)
      {
         if (document.length()>FRAGMENT_SIZE) {
            throw AMSParsingException.xml(document.substring(0,FRAGMENT_SIZE), e);
         } else {
            throw AMSParsingException.xml(document, e);
         }
      }
      finally {
         pool.release();
      }
      return docDocument;
   }

   public void release()  {
      synchronized(builders)  {
         // At most maxBuilders idle builders are kept; any beyond that are dropped, though the
         // used count still falls.
         if (builders.size() < maxBuilders) {
            builders.add(this);
         }
         // Guarded so a builder also counted by finalize cannot drive the count below zero.
         if (usedBuilders>0) {
            usedBuilders--;
         }
         builders.notify();
      }
   }
}
