package com.torravio.security.ws.identityprotect;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Resultado de la operación de activación de una tarjeta de coordenadas (respuesta del servicio Realizar_Activacion).
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "realizarActivacionResult" })
@XmlRootElement(name = "Realizar_ActivacionResponse")
public class RealizarActivacionResponse
{
	// The getter and setter names differ from the field, but with FIELD access that does not
	// affect the XML binding.
	@XmlElement(name = "Realizar_ActivacionResult")
	protected RealizarActivacionResult realizarActivacionResult;

	public RealizarActivacionResult getResult()
	{
		return realizarActivacionResult;
	}

	public void setResult(RealizarActivacionResult result)
	{
		this.realizarActivacionResult = result;
	}

	/**
	 * Resultado de la ejecución de la operación de activación de la tarjeta de coordenadas en el servicio web de
	 * IdentityProtect.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "xmlContent" })
	public static class RealizarActivacionResult extends OperationResult
	{
		// lax = true lets JAXB keep the DataSet XML as a DOM Element, which
		// OperationResult.fillMissingFields then reads.
		@XmlAnyElement(lax = true)
		protected Object xmlContent;

		@Override
		public Object getXmlContent()
		{
			return xmlContent;
		}

		public void setXmlContent(Object xmlContent)
		{
			this.xmlContent = xmlContent;
		}
	}
}
