package com.torravio.security.ws.identityprotect;

import javax.xml.bind.annotation.XmlTransient;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathException;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Node;

/**
 * Resultado de una operación del servicio web IdentityProtect.
 * 
 */
public abstract class OperationResult
{
	/**
	 * Both fields are XmlTransient, so JAXB leaves them empty; they are filled from the XML
	 * content by fillMissingFields.
	 */
	@XmlTransient
	private int messageCode;
	
	@XmlTransient
	private String message;
	
	/**
	 * Devuelve el código de resultado de la operación.
	 * 
	 * @return el código de resultado de la operación.
	 * 
	 * @see #setMessageCode(int)
	 */
	public int getMessageCode()
	{
		return messageCode;
	}
	
	/**
	 * Establece el código de resultado de la operación.
	 * 
	 * @param idMensaje
	 *            el código de resultado de la operación.
	 * 
	 * @see #getMessageCode()
	 */
	public void setMessageCode(int idMensaje)
	{
		this.messageCode = idMensaje;
	}
	
	/**
	 * Devuelve el mensaje correspondiente al resultado de la operación.
	 * 
	 * @return el mensaje correspondiente al resultado de la operación.
	 * 
	 * @see #setMessage(String)
	 */
	public String getMessage()
	{
		return message;
	}
	
	/**
	 * Establece el mensaje correspondiente al resultado de la operación.
	 * 
	 * @param mensaje
	 *            el mensaje correspondiente al resultado de la operación.
	 * 
	 * @see #getMessage()
	 */
	public void setMessage(String mensaje)
	{
		// A null message becomes "Error desconocido", while the two-argument constructor turns
		// null into "".
		this.message = StringUtils.defaultString(mensaje, "Error desconocido");
	}
	
	public OperationResult()
	{
		this.messageCode = 0;
		this.message = "";
	}

	public OperationResult(int messageCode, String message)
	{
		this.messageCode = messageCode;
		this.message = StringUtils.defaultString(message);
	}

	/**
	 * The service returns this content as a DOM tree, and fillMissingFields casts it to Node, so
	 * subclasses must return a Node.
	 */
	public abstract Object getXmlContent();

	protected void fillMissingFields()
	{
		// A new XPath object is made on each call because XPath objects are not thread-safe.
		XPath xpath = XPathFactory.newInstance().newXPath();
		Node xmlResponse = (Node) getXmlContent();
		
		try
		{
			// This relative path assumes a NewDataSet root under the content node, as in a .NET
			// DataSet result.
			XPathExpression xpathexpr = xpath.compile("NewDataSet/Table1/idmensaje");
			Object res = xpathexpr.evaluate(xmlResponse, XPathConstants.NUMBER);
			// A missing or non-numeric idmensaje evaluates to NaN, and that is treated as a
			// malformed response.
			if (Double.isNaN((Double) res))
				throw new RuntimeException("La respuesta recibida no tiene el formato esperado.");
			// Fractions are cut off: 2.9 becomes 2.
			this.messageCode = ((Double) res).intValue();
			
			xpathexpr = xpath.compile("NewDataSet/Table1/mensaje");
			// If there is no mensaje node the STRING result is "", and that is stored as it is,
			// not replaced by the default text.
			res = xpathexpr.evaluate(xmlResponse, XPathConstants.STRING);
			setMessage((String) res);
		}
		catch (XPathException ex)
		{
			throw new RuntimeException("Error al procesar respuesta del servicio web: " + ex.getMessage(), ex);
		}
	}
}
