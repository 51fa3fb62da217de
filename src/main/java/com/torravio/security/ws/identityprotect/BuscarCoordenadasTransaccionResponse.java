/*
 * Maps the SOAP response of Buscar_Coordenadas_Transaccion: the single result element's body is
 * held as untyped XML in xmlContent. fillMissingFields extends the inherited completion step,
 * pulling NumTokens and Token1 to Token3 from that XML into fields that JAXB ignores and the
 * getters expose. Until it runs, getNumTokens returns 0 and the token getters return null.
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
 *         &lt;element name="Buscar_Coordenadas_TransaccionResult"/>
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
@XmlRootElement(name = "Buscar_Coordenadas_TransaccionResponse")
public class BuscarCoordenadasTransaccionResponse {

    // Filled by field access from the Buscar_Coordenadas_TransaccionResult element, and null if
    // the response lacks it.
    @XmlElement(name = "Buscar_Coordenadas_TransaccionResult")
    protected BuscarCoordenadasTransaccionResult result;

    /**
     * Obtiene el valor de la propiedad result.
     *
     * @return possible object is
     *         {@link BuscarCoordenadasTransaccionResult }
     *
     */
    public BuscarCoordenadasTransaccionResult getResult() {
        return result;
    }

    /**
     * Define el valor de la propiedad result.
     *
     * @param result allowed object is
     *              {@link BuscarCoordenadasTransaccionResult }
     *
     */
    public void setResult(BuscarCoordenadasTransaccionResult result) {
        this.result = result;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "xmlContent"
    })
    public static class BuscarCoordenadasTransaccionResult extends OperationResult {

        // Lax any-element binding stores unrecognised content as a DOM node. The parser below
        // requires a Node here and fails with ClassCastException on anything else.
        @XmlAnyElement(lax = true)
        protected Object xmlContent;

        // Marked transient, so it is never part of the XML binding. Only fillMissingFields assigns
        // it, and the same holds for token1, token2 and token3.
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
            xmlContent = value;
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
            // The parent's completion runs first. With a nonzero message code the XML is skipped,
            // so the count and tokens stay unset.
            if (getMessageCode() != 0) {
                return;
            }
            XPath xpath = XPathFactory.newInstance().newXPath();
            Node xmlResponse = (Node) xmlContent;
            try {
                // These paths are resolved from the captured node as context, so NewDataSet must
                // sit directly under it. A NUMBER result of NaN means the element is absent or not
                // numeric, and that case is turned into an error.
                XPathExpression xpathexpr = xpath.compile("NewDataSet/Table1/NumTokens");
                Object res = xpathexpr.evaluate(xmlResponse, XPathConstants.NUMBER);
                if (Double.isNaN((Double) res)) {
                    throw new RuntimeException(
                            "La respuesta recibida no tiene el formato esperado: el número de tokens no es un número válido.");
                }
                // The double is truncated toward zero, so "3.0" gives 3 and "1.9" gives 1.
                numTokens = ((Double) res).intValue();
                xpathexpr = xpath.compile("NewDataSet/Table1/Token1");
                // Read even for a count of 0 or 1. An absent Token1 element yields an empty
                // string.
                res = xpathexpr.evaluate(xmlResponse, XPathConstants.STRING);
                token1 = (String) res;
                if (numTokens >= 2) {
                    xpathexpr = xpath.compile("NewDataSet/Table1/Token2");
                    res = xpathexpr.evaluate(xmlResponse, XPathConstants.STRING);
                    token2 = (String) res;
                }
                // Token3 requires a count of exactly 3, so for 2 only token1 and token2 are set.
                if (numTokens == 3) {
                    xpathexpr = xpath.compile("NewDataSet/Table1/Token3");
                    res = xpathexpr.evaluate(xmlResponse, XPathConstants.STRING);
                    token3 = (String) res;
                }
            } catch (XPathException ex) {
                // The checked XPath exception is wrapped in a RuntimeException that keeps the
                // original as its cause.
                throw new RuntimeException("Error al procesar respuesta del servicio web: " + ex.getMessage(), ex);
            }
        }

    }
}
