// Stand-in for the host framework: posts SOAP envelopes over HTTP and parses the answers with SAAJ.
package com.torravio.common.soap;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

public final class SOAPClient {

    private static final SOAPClient INSTANCE = new SOAPClient();

    private SOAPClient() {
    }

    public static SOAPClient getInstance() {
        return INSTANCE;
    }

    /** Posts the envelope text and returns the response text (also for HTTP error answers such as faults). */
    public String soapSendReal(String url, String envelope) {
        try {
            HttpURLConnection cn = (HttpURLConnection) new URL(url).openConnection();
            cn.setRequestMethod("POST");
            cn.setDoOutput(true);
            cn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            cn.setRequestProperty("SOAPAction", "\"\"");
            try (OutputStream out = cn.getOutputStream()) {
                out.write(envelope.getBytes(StandardCharsets.UTF_8));
            }
            InputStream in = cn.getResponseCode() >= 400 ? cn.getErrorStream() : cn.getInputStream();
            if (in == null) {
                throw new IOException("Respuesta vacia, HTTP " + cn.getResponseCode());
            }
            try (InputStream body = in) {
                return new String(body.readAllBytes(), StandardCharsets.UTF_8);
            } finally {
                cn.disconnect();
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Error al invocar el servicio " + url, e);
        }
    }

    /** The SOAP 1.1 message of the envelope text. */
    public SOAPMessage prepareMessage(String envelope) {
        try {
            MimeHeaders headers = new MimeHeaders();
            headers.addHeader("Content-Type", "text/xml; charset=UTF-8");
            return MessageFactory.newInstance().createMessage(headers,
                    new ByteArrayInputStream(envelope.getBytes(StandardCharsets.UTF_8)));
        } catch (SOAPException | IOException e) {
            throw new IllegalArgumentException("Mensaje SOAP no valido", e);
        }
    }
}
