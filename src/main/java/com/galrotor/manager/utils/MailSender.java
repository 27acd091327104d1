package com.galrotor.manager.utils;

import com.galrotor.manager.amconfig.AMConfig;
import com.galrotor.manager.amconfig.AMConfigDB;

import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;

/**
 * Sends e-mails through the mail server of the Platform settings (host, port, protocol and
 * sender address of the notification e-mail settings).
 */
public class MailSender {

	private static Logger logger = Logger.getLogger(MailSender.class);

	private JavaMailSender javaMailSender;

	/**
	 * A sender for the mail server of the Platform settings.
	 */
	public MailSender() {
		AMConfig config = AMConfigDB.getInstance();
		JavaMailSenderImpl sender = new JavaMailSenderImpl();
		sender.setHost(config.getEmailHost());
		sender.setPort(config.getEmailPort());
		if (config.getEmailProtocol() != null) {
			sender.setProtocol(config.getEmailProtocol());
		}
		this.javaMailSender = sender;
	}

	/**
	 * Send the e-mail as HTML; without a sender address the one of the Platform settings is used.
	 */
	public void sendEmail(EmailVo email) throws Exception {
		MimeMessage message = javaMailSender.createMimeMessage();
		MimeMessageHelper helper = new MimeMessageHelper(message, "UTF-8");
		String from = email.getFrom();
		if (StringUtil.isBlank(from)) {
			from = AMConfigDB.getInstance().getEmailFromAddress();
		}
		if (!StringUtil.isBlank(from)) {
			helper.setFrom(from);
		}
		helper.setTo(email.getTo());
		if (email.getCc() != null) {
			helper.setCc(email.getCc());
		}
		helper.setSubject(email.getSubject() == null ? "" : email.getSubject());
		helper.setText(email.getBody() == null ? "" : email.getBody(), true);
		if (logger.isDebugEnabled()) {
			logger.debug("Sending e-mail [" + email.getSubject() + "] to " + java.util.Arrays.toString(email.getTo()));
		}
		javaMailSender.send(message);
	}
}
