/*
 * Maps the Solicitar_TarjetaResponse SOAP body with JAXB. The outer element holds a
 * SolicitarTarjetaResult, which keeps the raw XML payload untyped in xmlContent. fillMissingFields
 * first reads idmensaje and mensaje through the inherited logic, and only when the code is 0 it
 * also reads the card serial from NewDataSet/Table1/serial. JAXB never binds those transient
 * fields, so until fillMissingFields runs they keep their defaults: code 0, empty message and
 * serial 0.
 */
package com.torravio.security.ws.identityprotect;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathException;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;

/**
 * Resultado de la operación de generación de una tarjeta de coordenadas (respuesta del servicio Solicitar_Tarjeta).
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "solicitarTarjetaResult" })
@XmlRootElement(name = "Solicitar_TarjetaResponse")
public class SolicitarTarjetaResponse
{
	@XmlElement(name = "Solicitar_TarjetaResult")
	protected SolicitarTarjetaResult solicitarTarjetaResult;

	public SolicitarTarjetaResult getSolicitarTarjetaResult()
	{
		return solicitarTarjetaResult;
	}

	public void setSolicitarTarjetaResult(SolicitarTarjetaResult value)
	{
		this.solicitarTarjetaResult = value;
	}

	/**
	 * Resultado de la ejecución de la operación de generación de la tarjeta de coordenadas en el servicio web de
	 * IdentityProtect.
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "xmlContent" })
	public static class SolicitarTarjetaResult extends OperationResult
	{
		// Collects whatever element the result contains; fillMissingFields later casts it to a DOM
		// Node for its XPath queries.
		@XmlAnyElement(lax = true)
		protected Object xmlContent;
		
		@XmlTransient
		private int serial;

		@Override
		public Object getXmlContent()
		{
			return xmlContent;
		}

		public void setXmlContent(Object xmlContent)
		{
			this.xmlContent = xmlContent;
		}
		
		public int getSerial()
		{
			return serial;
		}
		
		public void setSerial(int serial)
		{
			this.serial = serial;
		}
		
		@Override
		public void fillMissingFields()
		{
			super.fillMissingFields();
			
			// Any code other than 0 returns here, so serial keeps its earlier value.
			if (getMessageCode() != 0)
				return;

			XPath xpath = XPathFactory.newInstance().newXPath();
			Node xmlResponse = (Node) this.xmlContent;
			
			try
			{
				XPathExpression xpathexpr = xpath.compile("NewDataSet/Table1/serial");
				Object res = xpathexpr.evaluate(xmlResponse, XPathConstants.NUMBER);
				// XPath NUMBER gives NaN for a missing or non-numeric node, so a response without
				// serial fails here. A value of "3" gives 3.0, and intValue makes it 3.
				if (Double.isNaN((Double) res))
					throw new RuntimeException("La respuesta recibida no tiene el formato esperado: el serial de la tarjeta no es un número válido.");
				this.serial = ((Double) res).intValue();
			}
			catch (XPathException ex)
			{
				// Rethrows the checked XPath error unchecked, keeping the cause.
				throw new RuntimeException("Error al procesar respuesta del servicio web: " + ex.getMessage(), ex);
			}
		}
	}
}
