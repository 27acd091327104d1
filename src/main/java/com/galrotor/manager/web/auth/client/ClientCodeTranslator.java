package com.galrotor.manager.web.auth.client;

import java.util.Locale;

import com.galrotor.manager.web.auth.server.CodeTranslator;

/**
 * Turns the numeric status codes of the manager's request protocol (see
 * RequestInterface.CODE_*) into a message for the user. The texts are those of
 * {@link CodeTranslator}; the project holds no localized texts for these codes, so the locale
 * does not change the text.
 */
public class ClientCodeTranslator {

    private static final ClientCodeTranslator instance = new ClientCodeTranslator();

    private ClientCodeTranslator() {
    }

    public static ClientCodeTranslator getInstance() {
        return instance;
    }

    /**
     * @param locale the locale of the message
     * @param code the status code
     * @return the message for the code
     */
    public String getLocalizedMessage(Locale locale, int code) {
        return CodeTranslator.getText(code);
    }
}
