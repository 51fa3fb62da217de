// Stand-in for the Active Directory web service: answers the SOAP operations of ADClient on the localhost ad.ws.url of ad.properties.
package com.torravio.standin.ad;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torravio.common.properties.PropertiesHandler;

/**
 * A plain HTTP server that reads the operation element of each SOAP body and answers
 * {@code <Operation>Response/<Operation>Result} holding an escaped {@code Registro} (token) or
 * {@code Usuario} element with CodError and MsgError. Users, passwords and the expired mark live
 * in memory until the JVM ends. Codes: 0 ok, 1 unknown token, 10 unknown user, 11 wrong password,
 * 12 expired password, 3001 user already exists, 99 unknown operation.
 */
public final class ActiveDirectoryStandIn {

    private static final Map<String, String> CLAVES = new ConcurrentHashMap<String, String>();

    private static final Set<String> EXPIRADAS = ConcurrentHashMap.newKeySet();

    private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();

    private static HttpServer server;

    private ActiveDirectoryStandIn() {
    }

    /** Arguments {@code USUARIO=clave} add users before the start. */
    public static void main(String[] args) {
        for (String arg : args) {
            int i = arg.indexOf('=');
            addUser(arg.substring(0, i), arg.substring(i + 1));
        }
        start();
        System.out.println("Active Directory stand-in: " + PropertiesHandler.getConfig("ad").getString("ad.ws.url"));
    }

    public static synchronized void start() {
        URI url = URI.create(PropertiesHandler.getConfig("ad").getString("ad.ws.url"));
        try {
            server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext(url.getPath(), ActiveDirectoryStandIn::handle);
        server.start();
    }

    public static synchronized void stop() {
        server.stop(0);
    }

    /** A user with a current (not expired) password. */
    public static void addUser(String user, String password) {
        CLAVES.put(user, password);
        EXPIRADAS.remove(user);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        byte[] answer;
        int status = 200;
        try (InputStream in = exchange.getRequestBody()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(in.readAllBytes()))
                    .getDocumentElement();
            Element operation = firstElement(firstElement(envelope, "Body"), null);
            Map<String, String> values = new HashMap<String, String>();
            for (Node n = operation.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    values.put(n.getLocalName(), n.getTextContent());
                }
            }
            String name = operation.getLocalName();
            String result = answer(name, values);
            if (values.containsKey("usuario")) {
                System.out.println(name + " " + values.get("usuario") + ": " + result);
            }
            answer = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                    + "<" + name + "Response xmlns=\"" + operation.getNamespaceURI() + "\"><" + name + "Result>"
                    + escape(result) + "</" + name + "Result></" + name + "Response></soap:Body></soap:Envelope>")
                    .getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 400;
            answer = ("Peticion SOAP no valida: " + e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "text/xml; charset=utf-8" : "text/plain");
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** The inner XML of the operation's result. */
    private static String answer(String operation, Map<String, String> values) {
        if ("LoginAplicacion".equals(operation)) {
            String token = UUID.randomUUID().toString();
            TOKENS.add(token);
            return "<Registro CodError=\"0\" MsgError=\"\" TOKEN=\"" + token + "\"/>";
        }
        if (!TOKENS.contains(values.get("token"))) {
            return user(1, "TOKEN NO VALIDO");
        }
        String user = values.get("usuario");
        String password = CLAVES.get(user);
        if ("CreaUsuario".equals(operation)) {
            if (password != null) {
                return user(3001, "EL USUARIO YA EXISTE");
            }
            addUser(user, values.get("clave"));
            return user(0, "");
        }
        if (password == null) {
            return user(10, "USUARIO NO EXISTE");
        }
        switch (operation) {
        case "ValidaLogin":
            if (!password.equals(values.get("clave"))) {
                return user(11, "CLAVE INCORRECTA");
            }
            return EXPIRADAS.contains(user) ? user(12, "CLAVE EXPIRADA") : user(0, "");
        case "SeteaClaveExpiradaUsuario":
            if ("S".equals(values.get("opcion"))) {
                EXPIRADAS.add(user);
            } else {
                EXPIRADAS.remove(user);
            }
            return user(0, "");
        case "EliminaUsuario":
            CLAVES.remove(user);
            EXPIRADAS.remove(user);
            return user(0, "");
        case "DesBloqueaUsuario":
            return user(0, "");
        case "CambiaClave":
            if (!password.equals(values.get("claveAnterior"))) {
                return user(11, "CLAVE INCORRECTA");
            }
            addUser(user, values.get("claveNueva"));
            return user(0, "");
        case "ResetClave":
            CLAVES.put(user, values.get("clave"));
            return user(0, "");
        default:
            return user(99, "OPERACION NO SOPORTADA");
        }
    }

    private static String user(int code, String message) {
        return "<Usuario CodError=\"" + code + "\" MsgError=\"" + message + "\"/>";
    }

    private static Element firstElement(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("Falta el elemento " + (localName == null ? "de la operacion" : localName));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
