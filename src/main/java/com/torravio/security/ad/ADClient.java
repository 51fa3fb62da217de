/*
 * Calls an Active Directory web service over SOAP to get a session token, validate a login, and
 * create, delete, unlock or change the password of users. prepareSoapRequest builds each request
 * from property templates and SOAPClient sends it. The text of the named response element is then
 * parsed as a separate XML document, which validateResponse checks for error code 0. Every
 * operation except getToken first calls getToken and passes the token as the second template
 * argument, so each operation makes two service calls. The endpoint and application id are read
 * once per instance from the "ad" properties.
 */
package com.torravio.security.ad;

import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.XMLParser;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.common.soap.SOAPClient;

import java.text.MessageFormat;
import java.util.Iterator;

import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPMessage;

public class ADClient {
	private static final String RAWTYPES = "rawtypes";
	
	private ADProperties prop = ADProperties.getInstance();
	/**
	 * Each public call sends to this url and passes appid as template argument {1}.
	 */
	private String url = prop.getStringValue("ad.ws.url");
	private String appid = prop.getStringValue("ad.ws.applicationid");

	public ADClient() throws Exception {
	}

	/**
	 * Builds the envelope as header, then the method template named by pName formatted with
	 * MessageFormat, then footer. Argument {0} is always the namespace URI and the caller's values
	 * follow from {1}; for example parameters (appid, token, user) fill {1}, {2} and {3}. Only the
	 * template is parsed by MessageFormat, so quotes and braces inside the values are inserted as
	 * plain text.
	 */
	private String prepareSoapRequest(String pName, Object... parameters) throws Exception {
		String rq = prop.getStringValue("ad.ws.soap.env.header");

		String uri = prop.getStringValue("ad.ws.uri");
		String met = prop.getStringValue(pName);

		Object[] param = new Object[parameters.length + 1];
		param[0] = uri;
		for (int i = 0; i < parameters.length; i++) {
			param[i + 1] = escapeXml(parameters[i]);
		}
		met = MessageFormat.format(met, param);
		rq += met;
		rq += prop.getStringValue("ad.ws.soap.env.footer");
		return rq;
	}

	/**
	 * Replaces the five XML special characters with their entity references so a value stays text
	 * inside the envelope markup; non-String values pass through and MessageFormat formats them.
	 * Example: a<b&c becomes a&lt;b&amp;c.
	 */
	private static Object escapeXml(Object pValue) {
		if (!(pValue instanceof String)) {
			return pValue;
		}
		String s = (String) pValue;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * The error attributes are read from the first root that getValue accepts, trying Regitro,
	 * then Registro, then Usuario; if all three fail, the last exception propagates. Any code
	 * other than "0" throws with code "AD-" plus the service code, so 3001 becomes AD-3001, which
	 * ResetPassword checks for.
	 */
	private void validateResponse(XMLParser p) throws Exception {
		String code = null;
		String msg = null;

		try {
			code = p.getValue("/Regitro/@CodError");
			msg = p.getValue("/Regitro/@MsgError");
		} catch (Exception e) {
			try {
				code = p.getValue("/Registro/@CodError");
				msg = p.getValue("/Registro/@MsgError");
			} catch (Exception e1) {
				code = p.getValue("/Usuario/@CodError");
				msg = p.getValue("/Usuario/@MsgError");
			}
		}
		if (code.compareTo("0") != 0) {
			throw new TorravioException("AD-" + code, msg);
		}
	}

	/**
	 * replaceAll takes a regular expression, but this pattern has no special characters and so
	 * matches the text literally; callers run it on the raw response before SOAP parsing.
	 */
	private String scape(String pData) throws Exception {
		// Sustituir Contraseña (mal codificada) por Clave
		return pData.replaceAll("Contrase\ufffda", "Clave");
	}

	public String getToken() throws Exception {
		String rq = prepareSoapRequest("ad.ws.method.gettoken", appid);
		String resp = SOAPClient.getInstance().soapSendReal(url, rq);
		resp = scape(resp);
		
		TorravioLogger.getLogger().info("Resultado WS AD recibido");
		
		SOAPMessage m = SOAPClient.getInstance().prepareMessage(resp);

		// The service result arrives as text inside the first child of the response element; that
		// node value is itself an XML document, which XMLParser reads.
		Iterator it = m.getSOAPBody().getChildElements();
		String data = "";
		while (it.hasNext()) {
			SOAPBodyElement element = (SOAPBodyElement) it.next();
			String name = element.getNodeName();
			if (name.compareTo("LoginAplicacionResponse") == 0) {
				data = element.getFirstChild().getFirstChild().getNodeValue();
				break;
			}
		}
		XMLParser p = new XMLParser(data);
		validateResponse(p);
		// The token is read from the Registro root first, and from Regitro if that read throws.
		try {
			return p.getValue("/Registro/@TOKEN");
		} catch (Exception e) {
			return p.getValue("/Regitro/@TOKEN");
		}
	}

	/**
	 * Returns normally when the service accepts the credentials and throws from validateResponse
	 * otherwise; ValidatePassword turns either outcome into a boolean.
	 */
	public void validatePassword(String pUser, String pPassword) throws Exception {

		String rq = prepareSoapRequest("ad.ws.method.validatepassword", appid, getToken(), pUser, pPassword);

		String resp = SOAPClient.getInstance().soapSendReal(url, rq);
		resp = scape(resp);

		SOAPMessage m = SOAPClient.getInstance().prepareMessage(resp);
		Iterator it = m.getSOAPBody().getChildElements();
		String data = "";
		while (it.hasNext()) {
			SOAPBodyElement element = (SOAPBodyElement) it.next();
			String name = element.getNodeName();
			if (name.compareTo("ValidaLoginResponse") == 0) {
				data = element.getFirstChild().getFirstChild().getNodeValue();
				break;
			}
		}
		XMLParser p = new XMLParser(data);
		validateResponse(p);
	}

	/**
	 * pOption is passed to the service unchanged; ResetPassword passes "S" after setting a
	 * password.
	 */
	public void setExpiredPassword(String pUser, String pOption) throws Exception {
		String rq = prepareSoapRequest("ad.ws.method.setexpiredpassword", appid, getToken(), pUser, pOption);

		String resp = SOAPClient.getInstance().soapSendReal(url, rq);
		resp = scape(resp);

		SOAPMessage m = SOAPClient.getInstance().prepareMessage(resp);
		Iterator it = m.getSOAPBody().getChildElements();
		String data = "";
		while (it.hasNext()) {
			SOAPBodyElement element = (SOAPBodyElement) it.next();
			String name = element.getNodeName();
			if (name.compareTo("SeteaClaveExpiradaUsuarioResponse") == 0) {
				data = element.getFirstChild().getFirstChild().getNodeValue();
				break;
			}
		}
		XMLParser p = new XMLParser(data);
		validateResponse(p);
	}

	public void deleteUser(String pUser) throws Exception {
		String rq = prepareSoapRequest("ad.ws.method.deleteuser", appid, getToken(), pUser);

		String resp = SOAPClient.getInstance().soapSendReal(url, rq);
		resp = scape(resp);

		SOAPMessage m = SOAPClient.getInstance().prepareMessage(resp);
		Iterator it = m.getSOAPBody().getChildElements();
		String data = "";
		while (it.hasNext()) {
			SOAPBodyElement element = (SOAPBodyElement) it.next();
			String name = element.getNodeName();
			if (name.compareTo("EliminaUsuarioResponse") == 0) {
				data = element.getFirstChild().getFirstChild().getNodeValue();
				break;
			}
		}
		XMLParser p = new XMLParser(data);
		validateResponse(p);
	}

	public void unlockUser(String pUser) throws Exception {
		String rq = prepareSoapRequest("ad.ws.method.unlock", appid, getToken(), pUser);

		String resp = SOAPClient.getInstance().soapSendReal(url, rq);
		resp = scape(resp);
		
		SOAPMessage m = SOAPClient.getInstance().prepareMessage(resp);
		Iterator it = m.getSOAPBody().getChildElements();
		String data = "";
		while (it.hasNext()) {
			SOAPBodyElement element = (SOAPBodyElement) it.next();
			String name = element.getNodeName();
			if (name.compareTo("DesBloqueaUsuarioResponse") == 0) {
				data = element.getFirstChild().getFirstChild().getNodeValue();
				break;
			}
		}
		XMLParser p = new XMLParser(data);
		validateResponse(p);
	}

	/**
	 * The current password is sent along with the new one, as template arguments {4} and {5}.
	 */
	public void changePassword(String pUser, String pPassword, String pNewPassword) throws Exception {
		String rq = prepareSoapRequest("ad.ws.method.changepassword", appid, getToken(), pUser, pPassword, pNewPassword);

		String resp = SOAPClient.getInstance().soapSendReal(url, rq);
		resp = scape(resp);
		
		SOAPMessage m = SOAPClient.getInstance().prepareMessage(resp);
		Iterator it = m.getSOAPBody().getChildElements();
		String data = "";
		while (it.hasNext()) {
			SOAPBodyElement element = (SOAPBodyElement) it.next();
			String name = element.getNodeName();
			if (name.compareTo("CambiaClaveResponse") == 0) {
				data = element.getFirstChild().getFirstChild().getNodeValue();
				break;
			}
		}
		XMLParser p = new XMLParser(data);
		validateResponse(p);
	}

	/**
	 * Sets a password without the current one; ResetPassword uses this when account creation
	 * reports AD-3001.
	 */
	public void resetPassword(String pUser, String pPassword) throws Exception {
		String rq = prepareSoapRequest("ad.ws.method.resetpassword", appid, getToken(), pUser, pPassword);

		String resp = SOAPClient.getInstance().soapSendReal(url, rq);
		
		SOAPMessage m = SOAPClient.getInstance().prepareMessage(resp);
		Iterator it = m.getSOAPBody().getChildElements();
		String data = "";
		while (it.hasNext()) {
			SOAPBodyElement element = (SOAPBodyElement) it.next();
			String name = element.getNodeName();
			if (name.compareTo("ResetClaveResponse") == 0) {
				data = element.getFirstChild().getFirstChild().getNodeValue();
				break;
			}
		}
		XMLParser p = new XMLParser(data);
		validateResponse(p);
	}

	/**
	 * The organizational unit comes from property ad.ws.ou and goes last, as {11}. pUser is passed
	 * three times, at {3}, {5} and {9}, and pCorreo at {10}, so this argument order must match the
	 * createuser template.
	 */
	public void createUser(String pUser, String pPassword, String pNombres, String pApellidos, String pDescripcion,
			String pCorreo) throws Exception {
		String uo = prop.getStringValue("ad.ws.ou");

		String rq = prepareSoapRequest("ad.ws.method.createuser", appid, getToken(), pUser, pPassword, pUser, pNombres,
				pApellidos, pDescripcion, pUser, pCorreo, uo);

		String resp = SOAPClient.getInstance().soapSendReal(url, rq);
		
		SOAPMessage m = SOAPClient.getInstance().prepareMessage(resp);
		Iterator it = m.getSOAPBody().getChildElements();
		String data = "";
		while (it.hasNext()) {
			SOAPBodyElement element = (SOAPBodyElement) it.next();
			String name = element.getNodeName();
			if (name.compareTo("CreaUsuarioResponse") == 0) {
				data = element.getFirstChild().getFirstChild().getNodeValue();
				break;
			}
		}
		XMLParser p = new XMLParser(data);
		validateResponse(p);
	}
}
