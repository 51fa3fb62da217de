// Stand-in for the host framework: sends one HTML mail in its own thread through the SMTP server of mail.properties.
package com.torravio.common;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.configuration.Configuration;

import com.torravio.common.logger.TorravioLogger;
import com.torravio.common.properties.PropertiesHandler;

public class MailSender extends Thread {

    private final String subject;

    private final String message;

    private final String to;

    public MailSender(String subject, String message, String to) {
        this.subject = subject;
        this.message = message;
        this.to = to;
    }

    /** Sends the mail; errors are only logged. */
    @Override
    public void run() {
        try {
            Configuration config = PropertiesHandler.getConfig("mail");
            Properties props = new Properties();
            props.put("mail.smtp.host", config.getString("mail.smtp.host"));
            props.put("mail.smtp.port", config.getString("mail.smtp.port"));
            MimeMessage mail = new MimeMessage(Session.getInstance(props));
            mail.setFrom(new InternetAddress(config.getString("mail.from")));
            mail.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
            mail.setSubject(subject, "UTF-8");
            mail.setContent(message, "text/html; charset=UTF-8");
            Transport.send(mail);
        } catch (Exception e) {
            TorravioLogger.getLogger().error("No se pudo enviar el correo a " + to, e);
        }
    }
}
