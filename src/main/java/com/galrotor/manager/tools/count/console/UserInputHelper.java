package com.galrotor.manager.tools.count.console;

import java.io.BufferedReader;
import java.io.Console;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * User input helper class to print and read the messages from console
 */
class UserInputHelper {
    private Console console;
    private BufferedReader consoleReader;

    public UserInputHelper()
    {
        // System.console() is null when input or output is redirected, so the reader below takes
        // over in that case.
        console = System.console();
        
        if (console == null) {
            consoleReader = new BufferedReader(new InputStreamReader(System.in));
        }            
    }

    /**
     * Prints a message to the console
     * @param message
     */
    public void printf(String message){
        if(console != null){
            // The message is passed as the format string, so a "%" in it is read as a format
            // directive.
            console.printf(message,"");
        }else{
            System.out.println(message);
        }
    }

    /**
     * Reads a line of input
     * @return
     */
    public String readLine() {
        String data = null;
        if(console != null) {
            data = console.readLine();
        }else{
            try {
                // On an IOException the trace is printed and null is returned, the same as at end
                // of input.
                data = consoleReader.readLine();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Reads the input password
     * @return
     */
    public String readPassword() {
        String data = null;

        if(console != null) {
            // Console.readPassword returns null at end of input, which makes this constructor call
            // throw.
            data = new String(console.readPassword());
        }else{
            try {
                // Without a console the password is read as plain text and echoed.
                data = consoleReader.readLine();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

}
