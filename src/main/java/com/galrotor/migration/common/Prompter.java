package com.galrotor.migration.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import org.apache.log4j.Level;

/**
 * Console prompting driven by resource bundle strings. Each prompt method resets the shared fields
 * via lookupPrompt, so one instance runs only one prompt at a time and is not safe to share
 * between threads.
 */
public class Prompter
{                          
    static MigLogger logger = (MigLogger)MigLogger.getLogger(Prompter.class);
    static final BufferedReader stdinReader =
        new BufferedReader(new InputStreamReader(System.in));

    protected ResourceBundle stageBundle = null;
    public String newline;
    public String promptAbort;
    protected int abortSeverity;
    public static final int ABORT_SEVERITY_NONFATAL = 0;
    public static final int ABORT_SEVERITY_FATAL = 1;
    
    protected String               promptMessage;
    protected Vector<PromptItem>            promptChoices;
    protected PromptItem           defaultChoice = null;
    protected boolean              showSelectedFlag;
    protected boolean              displayChoices;
    protected ResponseCallback     responseCB = null;

    protected boolean              promptAborted = false;
    
    /**
     * The first bundle is ignored; every lookup, including those made by the userMsgCommon
     * methods, goes to the stage bundle.
     */
    public Prompter(ResourceBundle common, ResourceBundle stage)
    {
    	this(stage);
    }
    public Prompter(ResourceBundle stage)
    {   	
        stageBundle = stage;
        newline = System.getProperty("line.separator");
        // The abort keyword is compared against the lower-cased response, so a bundle value
        // containing upper-case letters can never match.
        promptAbort = getResourceWithDefault("promptAbort", "abort");
        abortSeverity = ABORT_SEVERITY_NONFATAL;
        promptChoices = new Vector<PromptItem>();
    }
    
    // Utility method to get a resource string but have a 
    // default in case the resource does not exist
    public String getResourceWithDefault(String resourceID, String dflt)
    {
    	String result = dflt;
    	
    	// A null stageBundle is not caught here; only a missing key falls back to the default.
    	try {
		    result = stageBundle.getString(resourceID);
	    } 
        catch (MissingResourceException mre)
	    {
    		// Resource not found in bundle.
    		// Set default as result
            logger.debug("Failed to get bundle string: " + resourceID);
    		result = dflt;
	    }
		return result;
    }
    
    ////////////////////
    // Utility methods
    ///////////////////
    public void userMsg(String messageID)
    {
        String msg = "";
        
        // Null or empty IDs print a blank line. This is how promptForString emits its spacer line.
        if (messageID != null && messageID.length()>0){
            msg = stageBundle.getString(messageID);
        }
        System.out.println(msg);
    }

    public void userMsg(String messageID, String param1)
    {
        String msg = "";
        
        if (messageID != null && messageID.length()>0){
            msg = MessageFormat.format(stageBundle.getString(messageID), param1);
        }
        System.out.println(msg);
    }

    public void userMsg(String messageID, String param1, String param2)
    {
        String msg = "";
        
        if (messageID != null && messageID.length()>0){
            msg = 
                MessageFormat.format(stageBundle.getString(messageID), 
                                     param1, param2);
        }
        System.out.println(msg);
    }

    public void userMsgCommon(String messageID)
    {
        userMsg(messageID);
    }

    public void userMsgCommon(String messageID, String param1)
    {
        userMsg(messageID, param1);
    }




    ////////////////////
    // Find a prompt and its choices in the resources
    ////////////////////

    public void setAbortSeverity(int severity)
    {   
    	// Values other than the two constants are ignored silently. Nothing in this class reads
    	// abortSeverity after it is set.
    	if ((severity == ABORT_SEVERITY_FATAL) || 
    			(severity == ABORT_SEVERITY_NONFATAL))
    	{
    		abortSeverity = severity;
    	}
    }
    
    protected 
    void lookupPrompt(String promptResourceID, Object[] promptParams)
    {
        // Initialize fields used to record info about the prompt
        promptMessage = null;
        // All prompt state is cleared first so that choices, defaults and callbacks from the
        // previous prompt do not leak into this one.
        promptChoices.removeAllElements();
        defaultChoice = null;
        showSelectedFlag = false;
        displayChoices = false;
        responseCB = null;
        promptAborted = false;

        // Lookup the base string
        String messageTemplate = null;
        // With a null bundle the template stays null and the message becomes the text "null"
        // followed by the newline.
        try {
            if (stageBundle != null) {
                messageTemplate = stageBundle.getString(promptResourceID);
            }
        }
        catch (MissingResourceException mre1)
        {
            logger.l7dlog(Level.ERROR, "failureWhileLookingUpPrompt", new Object[]{mre1.getMessage()}, null);
            // On a missing key promptMessage stays null and the caller still runs the prompt,
            // which prints "null" as the message.
            return;    
        }

        // Apply params to base string  
        try{
            if (promptParams != null)
            {
                // MessageFormat treats single quotes as escapes, so a literal apostrophe in the
                // template must be written as two quotes.
                promptMessage = 
                    MessageFormat.format(messageTemplate, promptParams) + newline;
            }
            else
            {
                promptMessage = messageTemplate + newline;
            }
        }        
        catch (IllegalArgumentException ex)
        {
            logger.l7dlog(Level.ERROR, "failureWhileLookingUpPrompt",
                      new Object[]{ex.getMessage()}, null);
        }
    }
    

    ////////////////////
    // Local methods to assist in building the prompt
    ///////////////////
    protected void addPromptChoice(String choice, 
                                   String choiceID, 
                                   boolean isDefault)
    {
        addPromptChoice(choice, choiceID, isDefault, false);
    }


    protected void addPromptChoice(String choice, 
                                   String choiceID, 
                                   boolean isDefault,
                                   boolean isSelected)
    {
        String id = choiceID;
        if (choiceID == null)
        {
            // Auto IDs are 1-based positions. For example, the third choice added without an ID
            // gets "3", which is what the numeric parsing in the callbacks expects.
            id = "" + (promptChoices.size() + 1);
        }
        
        PromptItem item = new PromptItem(choice, id, isSelected);
        promptChoices.add(item);
    
        if (isDefault)
        {
            // A later default replaces an earlier one; only the last item added with isDefault is
            // shown and used.
            defaultChoice = item;
        }
    }
        


    protected void addNoSelectPromptChoice(String choice, 
                                           String choiceID, 
                                           boolean isDefault)
    {
        String id = choiceID;
        if (choiceID == null)
        {
            id = "" + (promptChoices.size() + 1);
        }
        
        PromptItem item = new PromptItem(choice, id, false);
        // No-select items (commands such as select all) are displayed but never toggled by the
        // bulk or numeric handlers.
        item.noselect = true;
        promptChoices.add(item);
    
        if (isDefault)
        {
            defaultChoice = item;
        }
    }

    protected void setUseItemSelectedFlag()
    {
        showSelectedFlag = true;
        displayChoices = true;
    }
 
    protected void setDisplayChoices()
    {
        displayChoices = true;
    }
   

    protected void setResponseCallback(ResponseCallback cb)
    {
        responseCB = cb;
        // The callback reads its rejoinder text from the same bundle as the prompt, so rejoinder
        // keys must exist in the stage bundle.
        responseCB.setResourceBundle(stageBundle);
    }
   

    ////////////////////
    // Run the prompt
    ////////////////////
    // This method is intended to be overridden by derived 
    // classes as needed to provide different methods of 
    // presenting prompts.
    protected String runPrompt()
    {
        return runConsolePrompt();
    }


    // Format the parameters that have been set into a prompt 
    // that is ready to be shown the console
    protected String formatConsolePrompt()
    {     
        int choiceCount = promptChoices.size();

        // Capacity is only a size hint, about 100 characters per choice; the buffer grows as
        // needed.
        StringBuffer sb = new StringBuffer(choiceCount*100);
        sb.append(promptMessage);
        sb.append(newline);

        // Iterate and show the selections, if configured to do that
        for (int i=0; i<choiceCount; i++)
        {      
            PromptItem item = promptChoices.get(i);
            
            // When showSelectedFlag is set, add the selection marker
            if (showSelectedFlag)
            {
                // The marker is two characters wide for every row so that IDs stay aligned.
                if (item.noselect)
                {
                    sb.append("  ");
                }
                else if (item.selected)
                {
                    sb.append("x ");
                }
                else{
                    sb.append(". ");
                }
            }
            if (displayChoices)
            {
                sb.append(item.choiceID);
                sb.append("  ");
                sb.append(item.choice);
                sb.append(newline);
            }
        }
        
        // Add the default choice and cursor indicator
        if (defaultChoice != null)
        {
            sb.append("[");            
            // The default is shown the same way the user would type it: by ID when the list is
            // displayed, otherwise by its text. This keeps it consistent with the substitution in
            // runSingleConsolePrompt.
            if (displayChoices)
            {
                sb.append(defaultChoice.choiceID);
            }
            else
            {
                sb.append(defaultChoice.choice);
            }
            sb.append("] >>> ");
        }
        else
        {
            sb.append(">>> ");
        }

        return sb.toString();
    }


   // Prompt the user on the console
    protected String runConsolePrompt()
    {
        promptAborted = false;
        String response = null;

        // If there is a callback, run the prompt until a response meeting the 
        // callback conditions is received or the prompt is aborted.
        if (responseCB != null)
        {
            boolean responseAccepted = false;

            // The loop repeats until the callback accepts or the user confirms abort; there is no
            // retry limit.
            while (!responseAccepted && !promptAborted)
            {
                response = runSingleConsolePrompt();

                if (!promptAborted)
                {    
                    // An accepted empty entry, with no default, still reaches the callback as an
                    // empty string.
                    responseCB.handleResponse(response);
                    responseAccepted = responseCB.isResponseAccepted();
                    if (!responseAccepted)
                    {
                        // Show the rejoinder to the user
                        System.out.println(responseCB.getRejoinder());
                        System.out.println("");
                    }
                }
            }
        }
        else
        {
            // No callback, just run a single prompt.
            response = runSingleConsolePrompt();
        }    
        
        return response;
    }

    
    // Prompt the user on the console
    // Note that the user can enter the abort response to escape.
    // Escaping allows the user to leave the prompt and exit 
    // the product.
    protected String runSingleConsolePrompt()
    {
        // The prompt text is built once; any marker changes made by the callback appear only on
        // the next call.
        boolean reprompt = false;
        String prompt = formatConsolePrompt();
        String response = null;

        do {
            reprompt = false;

            System.out.print(prompt);
            // One reader over System.in is shared by all prompts, so input read ahead is kept.
            BufferedReader br = stdinReader;
            try 
            {
                // readLine returns null at end of input; no answer can follow, so the prompt
                // is aborted.
                String line = br.readLine();
                if (line == null)
                {
                    promptAborted = true;
                    return promptAbort;
                }
                response = line.trim();
            
            } catch (IOException ioe) 
            {
                logger.error(ioe.getMessage(), ioe);
                System.out.println(stageBundle.getString("promptInputError"));
                reprompt = true;
            }

            // After an IOException the response is still null, so this line throws before the
            // reprompt can happen.
            if (response.length() == 0 && defaultChoice != null)
            {
                if (displayChoices)
                {
                    response = defaultChoice.choiceID;
                }
                else
                {
                    // Without displayed choices the default's text is the answer. For example,
                    // promptForNumber with default 5 returns "5".
                    response = defaultChoice.choice;
                }
            }
            else if (response.toLowerCase().equals(promptAbort))
            {
                if ( abortAreYouSureConsole())
                {
                    promptAborted = true;
                    logger.l7dlog(Level.WARN, "userAborted", null);
                }
                else
                {
                    reprompt = true;
                }
            }
        } while(reprompt);

        // On abort the abort keyword itself is returned; callers check promptAborted rather than
        // the value.
        return response;
    }


    // Confirm that the user wants to abort the migration
    protected boolean abortAreYouSureConsole()
    {
        StringBuffer sb = new StringBuffer(800);

        // The fatal abort message is always shown, whatever abortSeverity is set to.
        sb.append(stageBundle.getString("abortPromptFatal"));

        sb.append(stageBundle.getString("abortPromptAreYouSure"));
        sb.append(">>> ");

        String abortPrompt = sb.toString();     
        boolean reprompt = false;
        boolean reallyAbort = false;

        do {
            reprompt = false;
            System.out.print(abortPrompt);
            BufferedReader br = stdinReader;

            try 
            {
                // Only an exact "yes" or "no", ignoring case, ends this loop; "y" and "n" are
                // rejected here even though promptForYesNo accepts them. At end of input no answer
                // can follow, so the abort goes ahead.
                String line = br.readLine();
                String response = line == null ? "yes" : line.trim().toLowerCase();
                if (response.equals("yes"))
                {
                    reallyAbort = true;
                }
                else if(response.equals("no"))
                {                
                    reallyAbort = false;
                }
                else
                {
                    System.out.println(stageBundle.getString("answerYesOrNo"));
                    reprompt = true;
                }
            
            } catch (IOException ioe)
            {
                logger.error(ioe.getMessage(), ioe);
                System.out.println(stageBundle.getString("promptInputError"));
                reprompt = true;
            }
        } while (reprompt);

        return reallyAbort;
    }

    
    public int promptWithChoices(
    		String promptResourceID,
    		Object[] promptParams,
    		String [] choices,
    		int defaultChoiceIdx)
    {       
        // Lookup the choice prompt from the resource bundle
        lookupPrompt(promptResourceID, promptParams);
        setDisplayChoices();

        // Validate the default
        int defaultIdx = defaultChoiceIdx;
        // Out-of-range defaults, for example 5 with three choices, fall back to -1, meaning no
        // default.
        if (defaultIdx < -1 || defaultIdx >= choices.length)
        {
            logger.l7dlog(Level.DEBUG, "defaultChoiceOutOfRange", null);
            defaultIdx = -1;
        }
        
        // Add each item
        for (int i = 0; i < choices.length; i++)
        {
            addPromptChoice(choices[i], null, (i == defaultIdx));
        }
                
             // set up a callback to validate the selection
        SingleChoiceResponseCB cb = new SingleChoiceResponseCB(choices);
        setResponseCallback(cb);
        
        runPrompt();
        
        if (!promptAborted)
        {
            // Returns a 0-based index, or -1 on abort.
            return cb.getResult();
        }
        
        return -1;
    }
    
    // With a single choice, show the auto-pick message and pick it without prompting
    public int promptWithChoicesAutoPick( String promptResourceID,
			 Object[] promptParams,
			 String [] choices,
			 String autoPickMessageID,
			 int index)
    {
    	// With exactly one choice, returns index 0 without reading input. The prompt resource and
    	// the index argument are ignored in that case.
    	if( choices.length == 1 )
    	{
    		userMsg(autoPickMessageID);
    		return 0;
    	}
    	return promptWithChoices(promptResourceID,promptParams,choices, index);
    }
    
    
    ////////////////////
    // Callback to validate single choice selection
    ////////////////////
    protected class SingleChoiceResponseCB extends ResponseCallback
    {
        protected String[] choices = null;
        public int choiceIdx = -1;
        
        public int getResult()
        {
            return choiceIdx;
        }

        public SingleChoiceResponseCB(String[] validChoices)      
        {
            rejoinderMsgId = "multiChoicePromptInvalidChoice";
            choices = validChoices;
        }
            
        @Override
        public void handleResponse(String response)
        {      
            responseAccepted = false;
            choiceIdx = -1;
            int responseNum = -1;

            // Check if there is a valid selection
            for (int i = 0; i < choices.length; i++)
            {
                // Text matches are tested first, but a numeric answer in range overrides them. So
                // with choices {"2","x"}, typing "2" selects index 1, not 0.
                if (choices[i].equalsIgnoreCase(response))
                {
                    choiceIdx = i;
                    break;
                }
            }

            // Check if a choice number was input by the user
            try 
            {
                responseNum = Integer.parseInt(response);
            }
            catch (NumberFormatException nfe)
            {
                // A non-numeric answer is logged at error level even when it matches a choice by
                // text.
                logger.l7dlog(Level.ERROR, "failedToConvertStringToNumber", null);
                // A choice entered by its text is still valid
                responseAccepted = (choiceIdx != -1);
                return;
            } 

            // If the response was a number reset choice index from the number
            if (responseNum > 0 && responseNum <= promptChoices.size())
            {
                choiceIdx = responseNum - 1;
            }
            
            if (choiceIdx!= -1){
                responseAccepted = true;
            }
        }
    }
    

    ////////////////////
    // Prompt with request for file name
    ////////////////////
    // Prompt for a single line file name response
    public File promptForFile(String promptResourceID,
        Object[] promptParams,
        String dflt,
        boolean mustExist) 
    {
        return promptForFile(promptResourceID, promptParams, dflt, mustExist, 
                             false);
    }

    

    // Prompt for a single line file name response
    public File promptForFile(String promptResourceID,
                              Object[] promptParams,
                              String dflt,
                              boolean mustExist, 
                              boolean isDir)
    {
         // Lookup the base string
        lookupPrompt(promptResourceID, promptParams);
        if (dflt != null)
        {
            // The default file name is both shown and substituted when the entry is empty.
            addPromptChoice(dflt, null, true);
        }
        
        // set up a callback to validate the file
        FilePromptResponseCB cb = new FilePromptResponseCB();
        cb.mustExist = mustExist;
        cb.isDir = isDir;
        setResponseCallback(cb);
      
        runPrompt();
        
        if (!promptAborted)
        {
            // Return the valid file object
            return cb.getResult();
        }
        
        return null;
    }


    protected class FilePromptResponseCB extends ResponseCallback
    {     
        public File file;
        public File getResult()
        {
            return file;
        }
        
        public boolean mustExist = false;
        public boolean isDir = false;
        
        public FilePromptResponseCB()
        {
            rejoinderMsgId = "filePromptFileMustExist";
        }

          // Take action according to the response
        @Override
        public void handleResponse(String response)
        {
            logger.l7dlog(Level.DEBUG, "runningResponseCallback", null);
            rejoinderMsgId = "filePromptFileMustExist";
            responseAccepted = false;
            file = null;
            
            try
            {
                // Create an instance of File and accept it if it is valid
                file = new File(response);                
                
                // An existing path is checked here; a missing one is accepted only when
                // mustExist is false.
                if (file.exists())
                {
                    // isDir is checked only for existing paths.
                    if (isDir)
                    {
                        if (file.isDirectory())
                        {
                            // It's valid
                            responseAccepted = true;
                        }
                        else
                        {
                            // It's not valid
                            responseAccepted = false;
                            rejoinderMsgId = "filePromptFileMustBeDir";
                            
                        }
                    }
                    else
                    {
                        responseAccepted = true;
                    }
                }
                else if (!mustExist)
                {
                    responseAccepted = true;
                }
                
            }
            catch(NullPointerException npe)
            {
                logger.debug(npe.getMessage(), npe);
                responseAccepted = false;
                rejoinderMsgId = "errorWhileValidatingFile";
            }
            catch (SecurityException se)
            {
                logger.warn(se.getMessage(), se);
                responseAccepted = false;
                rejoinderMsgId = "filePromptFileMustExist";
            }
        }
    }
    


  
  // Prompt for a single line URL response
    public URL promptForURL(String promptResourceID, 
                            Object[] promptParams,
                            String dflt)
    {
        // Lookup the base string
        lookupPrompt(promptResourceID, promptParams);
        if (dflt != null)
        {
            addPromptChoice(dflt, null, true);
        }
    
        // set up a callback to validate the url
        URLPromptResponseCB cb = new URLPromptResponseCB();
        setResponseCallback(cb);
     
        runPrompt();
        
        // Return the valid url object
        if (!promptAborted)
        {
            return cb.getResult();
        }
        return null;
    }


    protected class URLPromptResponseCB extends ResponseCallback
    {     
        public URL url;

        public URL getResult()
        {
            return url;
        }
    
        public URLPromptResponseCB()      
        {
            rejoinderMsgId = "urlPromptInvalidUrl";
        }

        // Take action according to the response
        @Override
        public void handleResponse(String response)
        {
            responseAccepted = false;
            url = null;
            
            try
            {
                // Only the syntax is checked, against the protocols the JVM knows; the URL is
                // never contacted.
                url = new URL(response);
                responseAccepted = true;
            }
            catch(MalformedURLException badUrle)
            {
                logger.debug(badUrle.getMessage(), badUrle);
                responseAccepted = false;
            }
        }
    }


    ////////////////////
    // Prompt with request for date
    ////////////////////
    // Prompt for a date response formatted according to the DateFormat passed in
    public Date promptForDate(String promptResourceID, 
                              Object[] promptParams,
                              DateFormat dateFormat,
                              Date dflt)
    {
        Date date = null;
        
        // Lookup the base string
        lookupPrompt(promptResourceID, promptParams);
        if (dflt != null)
        {
            // The default date is formatted with the same DateFormat that later parses the answer,
            // so it round-trips.
            String dateStr = dateFormat.format(dflt);
            addPromptChoice(dateStr, null, true);
        }
    
        // set up a callback to validate the date
        DatePromptResponseCB cb = new DatePromptResponseCB();

        setResponseCallback(cb);
        // The format is assigned after registration. This is fine because it is only read inside
        // handleResponse, which runs during runPrompt.
        cb.dateFormat = dateFormat;
    
        runPrompt();
        
        if (!promptAborted)
        {
            date = cb.getResult();
        }

        return date;
    }


    protected class DatePromptResponseCB extends ResponseCallback
    {     
        public Date date;
        public DateFormat dateFormat;
        public Date getResult()
        {
            return date;
        }

        public DatePromptResponseCB()      
        {
            rejoinderMsgId = "datePromptInvalidDate";
        }

        // Take action according to the response
        @Override
        public void handleResponse(String response)
        {            
            responseAccepted = false;
            date = null;
            try
            {
                // DateFormat.parse accepts a leading match and ignores trailing text, and lenient
                // formats roll values over, for example month 13.
                date = dateFormat.parse(response);
                responseAccepted = true;
            }
            catch(ParseException pe)
            {
                logger.debug(pe.getMessage(), pe);
                responseAccepted = false;
            }
        }
    }


    // Prompt with a list of choice with multiple select.
    public boolean promptWithMultiChoices(String promptResourceID, 
                                          Object[] promptParams,
                                          String[] items,
                                          boolean[] selectedItems)
    {
        // Require a selection flag for every item
        if (items.length > selectedItems.length)
        {
            logger.l7dlog(Level.DEBUG, "multiChoiceBadParams", null);
            return false;
        }
        
        // Lookup the base string
        lookupPrompt(promptResourceID, promptParams);
        setUseItemSelectedFlag();

        // Add each item
        int i;
        for (i = 0; i < items.length; i++)
        {
            // A set of items with explicit ids
            addPromptChoice(items[i], "" + (i + 1), false, selectedItems[i]);
        }

        // set up a callback to evaluate the responses
        MultiChoiceListResponseCB multiChoiceCB = new MultiChoiceListResponseCB();
        String selectAll = stageBundle.getString("selectAll");
        String selectNone = stageBundle.getString("selectNone");
        String acceptSel = stageBundle.getString("acceptSelections");
        // These responses are compared with lower-cased input, so the bundle values must be lower
        // case to ever match.
        multiChoiceCB.selectAllResp = stageBundle.getString("selectAllResponse");
        multiChoiceCB.selectNoneResp = stageBundle.getString("selectNoneResponse");
        multiChoiceCB.acceptSelResp = stageBundle.getString("acceptSelectionsResponse");
        addNoSelectPromptChoice(selectAll, multiChoiceCB.selectAllResp, false);
        addNoSelectPromptChoice(selectNone, multiChoiceCB.selectNoneResp, false);
        addNoSelectPromptChoice(acceptSel, multiChoiceCB.acceptSelResp, false);
        setResponseCallback(multiChoiceCB);

        runPrompt();

        // user may have aborted
        if (promptAborted)
        {
            return false;
        }
        
        // Copy the selected flags from the prompt items to the args
        for (i=0; i<items.length; i++)
        {
            // The first items.length entries are the real items, because the command items were
            // added after them.
            PromptItem item = promptChoices.get(i);
            selectedItems[i] = item.selected;
        }
        
        return true;
    }


    protected class MultiChoiceListResponseCB extends ResponseCallback
    {     
        public String selectAllResp;
        public String selectNoneResp;
        public String acceptSelResp;

        public MultiChoiceListResponseCB()      
        {
            // An empty rejoinder ID makes getRejoinder look up the key "" in the bundle, since
            // only null returns an empty string.
            rejoinderMsgId = "";
        }

        // This is the callback that accepts or rejects the response entered by the user.
        // Multiple rules must be met.  User action could be 
        // 1) Toggle one or more items on or off
        // 2) Accept the selections and break out of the potential multiple iterations 
        // 3) Select none, all
        @Override
        public void handleResponse(String response)
        {
            int responseNum;

            responseAccepted = false;
            String responseStr = response.toLowerCase();
            
            // Only the accept command ends the loop; select all, select none and toggles are
            // rejected on purpose, so the rejoinder reports the change and the prompt repeats.
            if (responseStr.equals(acceptSelResp))
            {
                responseAccepted = true;
            }
            else if (responseStr.equals(selectAllResp))    
            {  
                for (int i = 0; i < promptChoices.size(); i++)
                {
                    PromptItem item = promptChoices.get(i);
                    if (!item.noselect)
                    {
                        item.selected = true;
                    }
                } 
                rejoinderMsgId = "allChoicesSelected";                    
            }
            else if (responseStr.equals(selectNoneResp))    
            {
                for (int i = 0; i < promptChoices.size(); i++)
                {
                    PromptItem item = promptChoices.get(i);
                    if (!item.noselect)
                    {
                        item.selected = false;
                    }
                } 
                rejoinderMsgId = "allChoicesUnselected";                    
            }
            
            // Assume the response is a number
            else
            {
                rejoinderMsgId = "multiChoicePromptInvalidChoice";
                
                // Check if an integer was input by the user
                try 
                {
                    responseNum = Integer.parseInt(responseStr);
                }
                catch (NumberFormatException nfe)
                {
                    logger.l7dlog(Level.ERROR, "failedToConvertStringToNumber", null);
                    return;
                } 
                
                // A number that points at a command item is consumed without a toggle but still
                // reports "selectionToggled".
                if (responseNum > 0 && responseNum <= promptChoices.size())
                {
                    PromptItem item = promptChoices.get(responseNum - 1);
                    if (!item.noselect){
                        item.selected = !item.selected;                    
                    }                    
                    rejoinderMsgId = "selectionToggled";
                }
            }
        }
    }


    ////////////////////
    // Prompt with request for string
    ////////////////////
    // Prompt for a single line string response
    public String promptForString(String promptResourceID, 
                                  Object[] promptParams,
                                  String defaultResponse)
    {
        return promptForString(promptResourceID, promptParams, defaultResponse,
                true);
    }

    public String promptForString(String promptResourceID, 
            Object[] promptParams,
            String defaultResponse,
            boolean allowEmptyResponse)
    {
        String response;

        // Lookup the base string
        lookupPrompt(promptResourceID, promptParams);
        if (defaultResponse != null)
        {
            addPromptChoice(defaultResponse, null, true);
        }

        while (true)
        {    
            response = runPrompt();

            if (promptAborted)
            {
                response = null;
                break;
            }

            // The empty check applies after default substitution, so with a default an empty entry
            // is never empty.
            if (allowEmptyResponse)
            {
                break;
            }

            // Reached only when runPrompt returned without aborting, so response is not null.
            if (response.length() !=0)
            {
                break;
            }

            userMsg("");
            userMsgCommon("responseMustBeNonEmpty");
        }

        return response;
    }

    

    ////////////////////
    // Prompt with request for number
    ////////////////////
    // Prompt for a single line non-negative number response
    public long promptForNumber(String promptResourceID, 
                                  Object[] promptParams,
                                  long defaultResponse)
    {
        long number = -1;
        
        // Lookup the base string
        lookupPrompt(promptResourceID, promptParams);
        // -1 means no default. Any other negative default is shown but is rejected if chosen.
        if (defaultResponse != -1)
        {
            addPromptChoice(""+defaultResponse, null, true);
        }
    
        // set up a callback to validate the number
        NumberPromptResponseCB cb = new NumberPromptResponseCB();
        setResponseCallback(cb);
      
        runPrompt();
        
        if (!promptAborted)
        {
            number = cb.getResult();
        }

        return number;
    }


    protected class NumberPromptResponseCB extends ResponseCallback
    {     
        public long number;
        
        public long getResult()
        {
            return number;
        }

        public NumberPromptResponseCB()      
        {
            rejoinderMsgId = "numberPromptInvalidNumber";
        }

        // Take action according to the response
        @Override
        public void handleResponse(String response)
        {
            responseAccepted = false;
            number = -1;
         
            // Check if a number was input by the user
            try 
            {
                number = Long.parseLong(response);
                // Negative numbers parse but are rejected. Values beyond the long range throw
                // NumberFormatException.
                if (number >= 0)
                {
                    responseAccepted = true;
                }
            }
            catch (NumberFormatException nfe)
            {
                logger.l7dlog(Level.ERROR, "failedToConvertStringToNumber", null);
                responseAccepted = false;
            } 
        }
    }


    public int promptForYesNo(String promptResourceID, 
                              Object[] promptParams,
                              int defaultResponse)
    {
        // Lookup the choice prompt from the resource bundle
        lookupPrompt(promptResourceID, promptParams);
        // Defaults other than 1 or 0 mean no default.
        addPromptChoice("Yes", "y", (defaultResponse == 1) ? true :false);
        addPromptChoice("No", "n", (defaultResponse == 0) ? true :false);
     
    
        // set up a callback to validate the selection
        YesNoChoiceResponseCB cb = new YesNoChoiceResponseCB();
        setResponseCallback(cb);
      
        runPrompt();
        
        if (!promptAborted)
        { 
            // 1 means yes, 0 means no, and -1 means aborted.
            return cb.getResult();
        }
        
        return -1;
    }


    public boolean getPromptAborted()
    {
        return promptAborted;
    }


    protected class YesNoChoiceResponseCB extends ResponseCallback
    {     
        public int yesno = -1;
        
        public int getResult()
        {
            return yesno;
        }

        public YesNoChoiceResponseCB()              
        {
            rejoinderMsgId = "yesnoPromptInvalidChoice";
        }

        // Take action according to the response
        @Override
        public void handleResponse(String response)
        {
            responseAccepted = false;
            yesno = -1;
    
            String responseStr = response.toLowerCase();
            
            if (responseStr.equals("y") || responseStr.equals("yes"))
            {
                yesno = 1;
                responseAccepted = true;
            }
            else if (responseStr.equals("n") || responseStr.equals("no"))
            {
                yesno = 0;
                responseAccepted = true;
            }
        }
    }

    ////////////////////
    // Inner classes
    ////////////////////
    class PromptItem
    {
        public String  choice;
        public String  choiceID;
        public boolean selected;
        public boolean noselect = false;
     
        public PromptItem(String choice, String choiceID, boolean selected)
        {
            this.choice = choice;
            this.choiceID = choiceID;
            this.selected = selected;
        }
    }
}
