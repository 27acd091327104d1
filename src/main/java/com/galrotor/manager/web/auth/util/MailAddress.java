package com.galrotor.manager.web.auth.util;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.ParseException;

/**
 * A single plain mail address (local-part@domain). Constructing one validates the text: an address
 * that does not parse (javax.mail.internet.AddressException, a ParseException), or that carries a
 * display name, a group or a list, is refused with a ParseException.
 */
public class MailAddress {

    private final String address;

    public MailAddress(String address) throws ParseException {
        if (address == null) {
            throw new ParseException("No mail address given");
        }
        String text = address.trim();
        InternetAddress parsed = new InternetAddress(text, true);
        if (parsed.getPersonal() != null || parsed.isGroup() || !text.equals(parsed.getAddress())) {
            throw new ParseException("Not a plain mail address: " + address);
        }
        this.address = text;
    }

    public String toString() {
        return address;
    }
}
