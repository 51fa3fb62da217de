/*
 * Maps the SOAP response of the Buscar_Coordenadas_Activacion operation: the wrapper holds one
 * result element, and JAXB keeps that element's body as raw XML in xmlContent. Once that content
 * is set, fillMissingFields reads the token count and up to three tokens from it with XPath and
 * stores them in transient fields, which the getters return. Nothing in this class starts the
 * parsing, so the token getters return 0 or null until fillMissingFields has run.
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
 * <p>
 * Clase java para anonymous complex type.
 * <p>
 * El siguiente fragmento de esquema especifica el contenido
 * que se espera haya en esta clase.
 *
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Buscar_Coordenadas_ActivacionResult"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "result"
})
@XmlRootElement(name = "Buscar_Coordenadas_ActivacionResponse")
public class BuscarCoordenadasActivacionResponse {

    // JAXB binds this field directly from the Buscar_Coordenadas_ActivacionResult element and
    // leaves it null when that element is absent.
    @XmlElement(name = "Buscar_Coordenadas_ActivacionResult")
    protected BuscarCoordenadasActivacionResult result;

    /**
     * Obtiene el valor de la propiedad result.
     *
     * @return possible object is
     *         {@link BuscarCoordenadasActivacionResult }
     *
     */
    public BuscarCoordenadasActivacionResult getResult() {
        return result;
    }

    /**
     * Define el valor de la propiedad result.
     *
     * @param value allowed object is
     *              {@link BuscarCoordenadasActivacionResult }
     *
     */
    public void setResult(BuscarCoordenadasActivacionResult value) {
        this.result = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "xmlContent"
    })
    public static class BuscarCoordenadasActivacionResult extends OperationResult {

        // With lax handling, JAXB unmarshals content it recognises as a bound object and otherwise
        // keeps it as a DOM node. fillMissingFields casts this value to Node, so any other type
        // makes it throw ClassCastException.
        @XmlAnyElement(lax = true)
        protected Object xmlContent;

        // Being transient, JAXB neither reads nor writes this field. It is set only by
        // fillMissingFields, and the three token fields below follow the same rule.
        @XmlTransient
        private int numTokens;

        @XmlTransient
        private String token1;

        @XmlTransient
        private String token2;

        @XmlTransient
        private String token3;

        @Override
        public Object getXmlContent() {
            return xmlContent;
        }

        /**
         * Define el valor de la propiedad xmlContent.
         *
         * @param value allowed object is
         *              {@link Object }
         *
         */
        public void setXmlContent(Object value) {
            this.xmlContent = value;
        }

        public int getNumTokens() {
            return numTokens;
        }

        public String getToken1() {
            return token1;
        }

        public String getToken2() {
            return token2;
        }

        public String getToken3() {
            return token3;
        }

        @Override
        protected void fillMissingFields() {
            super.fillMissingFields();
            // For any nonzero inherited message code the XML is not parsed, and the count and
            // tokens keep 0 and null.
            if (getMessageCode() != 0) {
                return;
            }
            XPath xpath = XPathFactory.newInstance().newXPath();
            Node xmlResponse = (Node) xmlContent;
            try {
                // The paths are relative to the captured node, so NewDataSet must be its child.
                // Asking for a NUMBER yields NaN when the element is missing or not numeric, and
                // the check below rejects that case.
                XPathExpression xpathexpr = xpath.compile("NewDataSet/Table1/NumTokens");
                Object res = xpathexpr.evaluate(xmlResponse, XPathConstants.NUMBER);
                if (Double.isNaN((Double) res)) {
                    throw new RuntimeException(
                            "La respuesta recibida no tiene el formato esperado: el número de tokens no es un número válido.");
                }
                // intValue truncates, so a count of 2.7 becomes 2.
                numTokens = ((Double) res).intValue();
                xpathexpr = xpath.compile("NewDataSet/Table1/Token1");
                // Token1 is read whatever the count is. A missing element gives an empty string,
                // not null.
                res = xpathexpr.evaluate(xmlResponse, XPathConstants.STRING);
                token1 = (String) res;
                if (numTokens >= 2) {
                    xpathexpr = xpath.compile("NewDataSet/Table1/Token2");
                    res = xpathexpr.evaluate(xmlResponse, XPathConstants.STRING);
                    token2 = (String) res;
                }
                // Token3 is read only when the count is exactly 3. For a count of 2 it stays null.
                if (numTokens == 3) {
                    xpathexpr = xpath.compile("NewDataSet/Table1/Token3");
                    res = xpathexpr.evaluate(xmlResponse, XPathConstants.STRING);
                    token3 = (String) res;
                }
            } catch (XPathException ex) {
                // XPath failures are rethrown unchecked with the cause kept, so callers need no
                // checked handler.
                throw new RuntimeException("Error al procesar respuesta del servicio web: " + ex.getMessage(), ex);
            }
        }
    }
}
