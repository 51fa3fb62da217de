package com.torravio.security.ws.identityprotect;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Resultado de la operación de validación de transacción (respuesta del servicio Validar_Transaccion).
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "result" })
@XmlRootElement(name = "Validar_TransaccionResponse")
public class ValidarTransaccionResponse
{
	// propOrder names the Java field "result", while the XML element name comes from the
	// annotation.
	@XmlElement(name = "Validar_TransaccionResult")
	protected ValidarTransaccionResult result;

	public ValidarTransaccionResult getResult()
	{
		return result;
	}

	public void setResult(ValidarTransaccionResult result)
	{
		this.result = result;
	}

	/**
	 * Resultado de la ejecución de la operación de validación de transacción en el servicio web de IdentityProtect.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "xmlContent" })
	public static class ValidarTransaccionResult extends OperationResult
	{
		@XmlAnyElement(lax = true)
		protected Object xmlContent;

		@Override
		public Object getXmlContent()
		{
			return xmlContent;
		}

		// JAXB fills the field directly because of FIELD access.
		public void setXmlContent(Object value)
		{
			this.xmlContent = value;
		}
	}
}
