/*
 * Holds one message: its id, the name of its generated constant and its display text. The
 * generators read the constant and display text through getters; id has no getter.
 */
package com.galrotor.afc.logger.msggen;

/**
 * This class represents for the message of AFC.
 * 
 */
public class Message
{
   String      id       = null;
   String      constant = null;
   String      display  = null;
   
   public Message(String id)
   {
      this.id = id;
   }

   public void setConstant(String constant)
   {
      this.constant = constant;
   }
   
   public void setDisplay(String display)
   {
      this.display = display;
   }
   
   public String getConstant()
   {
      return this.constant;
   }
   
   public String getDisplay()
   {
      return this.display;
   }
}
