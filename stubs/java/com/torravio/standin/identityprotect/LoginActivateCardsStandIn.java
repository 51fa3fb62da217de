// Stand-in for the Identity Protect web services: the card validation service (WsLoginActivateCards).
package com.torravio.standin.identityprotect;

import static com.torravio.security.ws.identityprotect.IdentityProtectConstants.MSG_CODE_ACTIVATION_FAILED;
import static com.torravio.security.ws.identityprotect.IdentityProtectConstants.MSG_CODE_ACTIVATION_OK;
import static com.torravio.security.ws.identityprotect.IdentityProtectConstants.MSG_CODE_USER_HAS_ACTIVE_CARD;
import static com.torravio.security.ws.identityprotect.IdentityProtectConstants.MSG_CODE_USER_NOT_EXISTS;
import static com.torravio.security.ws.identityprotect.IdentityProtectConstants.MSG_CODE_VALIDATE_TRANSACTION_FAILED;
import static com.torravio.security.ws.identityprotect.IdentityProtectConstants.MSG_CODE_VALIDATE_TRANSACTION_OK;
import static com.torravio.security.ws.identityprotect.IdentityProtectConstants.MSG_CODE_WAITING_ACTIVATION;
import static com.torravio.security.ws.identityprotect.IdentityProtectConstants.YES;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.jws.WebService;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.ws.WebServiceException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.torravio.security.ws.identityprotect.BuscarCoordenadasActivacionResponse.BuscarCoordenadasActivacionResult;
import com.torravio.security.ws.identityprotect.BuscarCoordenadasTransaccionResponse.BuscarCoordenadasTransaccionResult;
import com.torravio.security.ws.identityprotect.LoginActivateCardsClient;
import com.torravio.security.ws.identityprotect.RealizarActivacionResponse.RealizarActivacionResult;
import com.torravio.security.ws.identityprotect.SolicitarTarjetaResponse.SolicitarTarjetaResult;
import com.torravio.security.ws.identityprotect.ValidarTransaccionResponse.ValidarTransaccionResult;
import com.torravio.security.ws.identityprotect.ValidarUsuarioResponse.ValidarUsuarioResult;

/**
 * Results are DataSet-like trees, diffgram/NewDataSet/Table1 with idmensaje, mensaje and the
 * operation's own columns. An unknown client gets code 1002; the card and channel lookups that
 * answer no code raise a fault instead.
 */
@WebService(endpointInterface = "com.torravio.security.ws.identityprotect.LoginActivateCardsClient",
        serviceName = "WsLoginActivateCards", portName = "WsLoginActivateCardsSoap",
        targetNamespace = "http://tempuri.org/")
public class LoginActivateCardsStandIn implements LoginActivateCardsClient {

    private static final String DIFFGRAM = "urn:schemas-microsoft-com:xml-diffgram-v1";

    private static final Map<Integer, String> MENSAJES = new HashMap<Integer, String>();

    static {
        MENSAJES.put(0, "Operación exitosa.");
        MENSAJES.put(MSG_CODE_USER_NOT_EXISTS, "El usuario no existe.");
        MENSAJES.put(MSG_CODE_WAITING_ACTIVATION, "La tarjeta está pendiente de activación.");
        MENSAJES.put(MSG_CODE_ACTIVATION_OK, "Tarjeta activada.");
        MENSAJES.put(MSG_CODE_ACTIVATION_FAILED, "Los valores de las coordenadas no son correctos.");
        MENSAJES.put(MSG_CODE_USER_HAS_ACTIVE_CARD, "El usuario ya tiene una tarjeta activa.");
        MENSAJES.put(MSG_CODE_VALIDATE_TRANSACTION_OK, "Transacción validada.");
        MENSAJES.put(MSG_CODE_VALIDATE_TRANSACTION_FAILED, "Los valores de las coordenadas no son correctos.");
    }

    /** Coordinates to activate a card that is not active yet. */
    @Override
    public BuscarCoordenadasActivacionResult buscarCoordenadasActivacion(String sClienteId, int iCanal,
            String sIdioma) {
        Cliente cliente = Cliente.buscar(sClienteId);
        BuscarCoordenadasActivacionResult res = new BuscarCoordenadasActivacionResult();
        if (cliente == null) {
            res.setXmlContent(tabla(MSG_CODE_USER_NOT_EXISTS));
        } else if (cliente.activa) {
            res.setXmlContent(tabla(MSG_CODE_USER_HAS_ACTIVE_CARD));
        } else {
            res.setXmlContent(coordenadas(cliente));
        }
        return res;
    }

    /** Coordinates to sign a transaction with an active card. */
    @Override
    public BuscarCoordenadasTransaccionResult buscarCoordenadasTransaccion(String sClienteId, int iCanal,
            String sIdioma) {
        Cliente cliente = Cliente.buscar(sClienteId);
        BuscarCoordenadasTransaccionResult res = new BuscarCoordenadasTransaccionResult();
        if (cliente == null) {
            res.setXmlContent(tabla(MSG_CODE_USER_NOT_EXISTS));
        } else if (!cliente.activa) {
            res.setXmlContent(tabla(MSG_CODE_WAITING_ACTIVATION));
        } else {
            res.setXmlContent(coordenadas(cliente));
        }
        return res;
    }

    /** Base64 stands for the service's cipher; text that is not Base64 gives a fault. */
    @Override
    public String desEncriptarCadenaConexion(String sCadena) {
        return new String(Base64.getDecoder().decode(sCadena), StandardCharsets.UTF_8);
    }

    @Override
    public String encriptarCadenaConexion(String sCadena) {
        return Base64.getEncoder().encodeToString(sCadena.getBytes(StandardCharsets.UTF_8));
    }

    /** The card's image stands as the bytes of its 100 digits. */
    @Override
    public byte[] mostrarTarjeta(String sClienteId, int iSerial) {
        return tarjeta(sClienteId, iSerial).getBytes(StandardCharsets.US_ASCII);
    }

    @Override
    public String mostrarTarjetaString(String sClienteId, int iSerial) {
        return tarjeta(sClienteId, iSerial);
    }

    @Override
    public RealizarActivacionResult realizarActivacion(String sCliente, String sIdioma, String sToken1,
            String sValorToken1, String sToken2, String sValorToken2, String sToken3, String sValorToken3,
            int iCanal, String ipClient) {
        Cliente cliente = Cliente.buscar(sCliente);
        int codigo;
        if (cliente == null) {
            codigo = MSG_CODE_USER_NOT_EXISTS;
        } else if (cliente.activa) {
            codigo = MSG_CODE_USER_HAS_ACTIVE_CARD;
        } else if (cliente.validar(sToken1, sValorToken1, sToken2, sValorToken2, sToken3, sValorToken3)) {
            cliente.activa = true;
            codigo = MSG_CODE_ACTIVATION_OK;
        } else {
            codigo = MSG_CODE_ACTIVATION_FAILED;
        }
        RealizarActivacionResult res = new RealizarActivacionResult();
        res.setXmlContent(tabla(codigo));
        return res;
    }

    /**
     * A new card for the client (created when sAutoCreacion is S), active when sAutoActivacion is
     * S, asking iToken coordinates and enabling channel iCanal; refused while a card is active.
     */
    @Override
    public SolicitarTarjetaResult solicitarTarjeta(String sClienteId, String sAutoCreacion,
            String sAutoActivacion, int iCanal, String sIdioma, int iToken, String ipClient) {
        Cliente cliente = Cliente.buscar(sClienteId);
        if (cliente == null && YES.equals(sAutoCreacion)) {
            cliente = Cliente.crear(sClienteId);
        }
        SolicitarTarjetaResult res = new SolicitarTarjetaResult();
        if (cliente == null) {
            res.setXmlContent(tabla(MSG_CODE_USER_NOT_EXISTS));
        } else if (cliente.activa) {
            res.setXmlContent(tabla(MSG_CODE_USER_HAS_ACTIVE_CARD));
        } else {
            cliente.tokens = iToken;
            cliente.canales.add(iCanal);
            cliente.nuevaTarjeta(YES.equals(sAutoActivacion));
            res.setXmlContent(tabla(0, "serial", cliente.serial));
        }
        return res;
    }

    @Override
    public ValidarTransaccionResult validarTransaccion(String sCliente, String sIdioma, String sToken1,
            String sValorToken1, String sToken2, String sValorToken2, String sToken3, String sValorToken3,
            int iCanal, String ipClient) {
        Cliente cliente = Cliente.buscar(sCliente);
        int codigo;
        if (cliente == null) {
            codigo = MSG_CODE_USER_NOT_EXISTS;
        } else if (!cliente.activa) {
            codigo = MSG_CODE_WAITING_ACTIVATION;
        } else if (cliente.validar(sToken1, sValorToken1, sToken2, sValorToken2, sToken3, sValorToken3)) {
            codigo = MSG_CODE_VALIDATE_TRANSACTION_OK;
        } else {
            codigo = MSG_CODE_VALIDATE_TRANSACTION_FAILED;
        }
        ValidarTransaccionResult res = new ValidarTransaccionResult();
        res.setXmlContent(tabla(codigo));
        return res;
    }

    @Override
    public ValidarUsuarioResult validarUsuario(String sClienteId, int iCanal, String sTipoValidacion,
            String sIdioma) {
        ValidarUsuarioResult res = new ValidarUsuarioResult();
        res.setXmlContent(tabla(Cliente.buscar(sClienteId) == null ? MSG_CODE_USER_NOT_EXISTS : 0));
        return res;
    }

    private static String tarjeta(String sClienteId, int iSerial) {
        Cliente cliente = Cliente.buscar(sClienteId);
        if (cliente == null) {
            throw new WebServiceException("El cliente " + sClienteId + " no está registrado.");
        }
        if (cliente.serial != iSerial) {
            throw new WebServiceException("El cliente " + sClienteId + " no tiene la tarjeta " + iSerial + ".");
        }
        return cliente.tarjeta;
    }

    private static Element coordenadas(Cliente cliente) {
        String[] tokens = cliente.coordenadas();
        Object[] campos = new Object[2 + 2 * tokens.length];
        campos[0] = "NumTokens";
        campos[1] = tokens.length;
        for (int i = 0; i < tokens.length; i++) {
            campos[2 + 2 * i] = "Token" + (i + 1);
            campos[3 + 2 * i] = tokens[i];
        }
        return tabla(0, campos);
    }

    /** diffgram/NewDataSet/Table1 with idmensaje, mensaje and the given column names and values. */
    private static Element tabla(int codigo, Object... campos) {
        Document doc;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
        Element diffgram = doc.createElementNS(DIFFGRAM, "diffgr:diffgram");
        Element fila = doc.createElementNS(null, "Table1");
        diffgram.appendChild(doc.createElementNS(null, "NewDataSet")).appendChild(fila);
        columna(fila, "idmensaje", codigo);
        columna(fila, "mensaje", MENSAJES.get(codigo));
        for (int i = 0; i < campos.length; i += 2) {
            columna(fila, (String) campos[i], campos[i + 1]);
        }
        return diffgram;
    }

    private static void columna(Element fila, String nombre, Object valor) {
        fila.appendChild(fila.getOwnerDocument().createElementNS(null, nombre)).setTextContent(String.valueOf(valor));
    }
}
