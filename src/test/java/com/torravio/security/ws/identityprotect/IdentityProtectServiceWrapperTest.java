/*
 * Starts the IdentityProtectStandIn server once for the class and shares one
 * IdentityProtectServiceWrapper across all tests. Each test requests a card for its own client id,
 * so cards from other tests do not interfere. Results are checked either as return values or as
 * the code of an OperationException, with one test per operation family: card request, channel
 * status, card layout, activation, transaction validation, connection-string encryption, unknown
 * client and blank client.
 */
package com.torravio.security.ws.identityprotect;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import com.torravio.standin.identityprotect.IdentityProtectStandIn;

/**
 * The wrapper against the Identity Protect stand-in, started in this JVM on the URLs of
 * identityprotect.properties.
 */
class IdentityProtectServiceWrapperTest {

    /**
     * Built only after the server is up, in start.
     */
    private static IdentityProtectServiceWrapper wrapper;

    @BeforeAll
    static void start() {
        // The server must be running before the wrapper is built.
        IdentityProtectStandIn.start();
        wrapper = new IdentityProtectServiceWrapper();
    }

    @AfterAll
    static void stop() {
        IdentityProtectStandIn.stop();
    }

    /** Requests a card with two tokens and returns the client. */
    private static String cliente(String id, boolean activa) throws Exception {
        SolicitarTarjeta solicitud = new SolicitarTarjeta(id, 2);
        // "S" makes the card active at once. Tests that pass false get a card that is still
        // waiting for activation; transaccionConTarjetaPendiente shows transaction calls fail on
        // such a card.
        solicitud.setSAutoActivacion(activa ? "S" : "N");
        // A first request for a new client answers 1.
        assertEquals(1, wrapper.solicitarTarjeta(solicitud));
        return id;
    }

    /**
     * Reads card 1 and picks a cell: the letter selects the row and the number the column, both
     * counted from one. For example, "C7" gives row 'C'-'A' = 2 and column 7-1 = 6.
     */
    private static String valor(String id, String coordenada) throws Exception {
        String[][] tarjeta = wrapper.mostrarTarjetaString(new MostrarTarjetaString(id, 1));
        return tarjeta[coordenada.charAt(0) - 'A'][Integer.parseInt(coordenada.substring(1)) - 1];
    }

    /**
     * Fails the test if the call returns normally or throws anything but OperationException;
     * otherwise gives that exception's code.
     */
    private static int codigo(Executable call) {
        return assertThrows(OperationException.class, call).getCode();
    }

    @Test
    void solicitarTarjeta() throws Exception {
        String id = cliente("U12SOL", false);
        // Requesting again for a client whose card is not yet active answers 2, not an error.
        assertEquals(2, wrapper.solicitarTarjeta(new SolicitarTarjeta(id)));
        cliente("U12SOLA", true);
        // The same request for an auto-activated card is refused with the active-card code.
        assertEquals(IdentityProtectConstants.MSG_CODE_USER_HAS_ACTIVE_CARD,
                codigo(() -> wrapper.solicitarTarjeta(new SolicitarTarjeta("U12SOLA"))));
    }

    @Test
    void canalYUsuario() throws Exception {
        String id = cliente("U12CAN", false);
        // The card was requested with two tokens, and that count comes back.
        assertEquals(2, wrapper.buscarTokensCanal(id));
        // Channel 1 reports status 1 and channel 2 reports status 0 for the same new client.
        assertEquals(1, wrapper.verificaStatusCanal(new VerificaStatusCanal(id, 1)));
        assertEquals(0, wrapper.verificaStatusCanal(new VerificaStatusCanal(id, 2)));
        assertTrue(wrapper.validarUsuario(new ValidarUsuario(id)));
    }

    @Test
    void tarjeta() throws Exception {
        String id = cliente("U12TAR", false);
        String[][] tarjeta = wrapper.mostrarTarjetaString(new MostrarTarjetaString(id, 1));
        StringBuilder cifras = new StringBuilder();
        for (String[] fila : tarjeta) {
            // A card has 5 rows of 10 cells.
            assertEquals(10, fila.length);
            cifras.append(String.join("", fila));
        }
        assertEquals(5, tarjeta.length);
        // mostrarTarjeta returns the same 50 cells joined row by row as US-ASCII bytes.
        assertArrayEquals(cifras.toString().getBytes(StandardCharsets.US_ASCII), wrapper.mostrarTarjeta(id, 1));
        // Card number 2 was never issued, so the call fails with the generic code.
        assertEquals(IdentityProtectConstants.UNEXPECTED_ERROR_CODE,
                codigo(() -> wrapper.mostrarTarjetaString(new MostrarTarjetaString(id, 2))));
    }

    @Test
    void activacion() throws Exception {
        String id = cliente("U12ACT", false);
        BuscarCoordenadasActivacionResponse.BuscarCoordenadasActivacionResult coordenadas = wrapper
                .buscarCoordenadasActivacion(new BuscarCoordenadasActivacion(id));
        assertEquals(2, coordenadas.getNumTokens());
        RealizarActivacion activacion = new RealizarActivacion(id);
        activacion.setSToken1(coordenadas.getToken1());
        // One wrong value with the other right must fail, so a single correct coordinate is not
        // enough.
        activacion.setSValorToken1("xx");
        activacion.setSToken2(coordenadas.getToken2());
        activacion.setSValorToken2(valor(id, coordenadas.getToken2()));
        assertFalse(wrapper.realizarActivacion(activacion));
        activacion.setSValorToken1(valor(id, coordenadas.getToken1()));
        assertTrue(wrapper.realizarActivacion(activacion));
        // Once active, the card no longer offers activation coordinates.
        assertEquals(IdentityProtectConstants.MSG_CODE_USER_HAS_ACTIVE_CARD,
                codigo(() -> wrapper.buscarCoordenadasActivacion(new BuscarCoordenadasActivacion(id))));
    }

    @Test
    void transaccion() throws Exception {
        String id = cliente("U12TRX", true);
        BuscarCoordenadasTransaccionResponse.BuscarCoordenadasTransaccionResult coordenadas = wrapper
                .buscarCoordenadasTransaccion(new BuscarCoordenadasTransaccion(id));
        assertEquals(2, coordenadas.getNumTokens());
        ValidarTransaccion transaccion = new ValidarTransaccion(id);
        transaccion.setSToken1(coordenadas.getToken1());
        transaccion.setSValorToken1(valor(id, coordenadas.getToken1()));
        transaccion.setSToken2(coordenadas.getToken2());
        transaccion.setSValorToken2(valor(id, coordenadas.getToken2()));
        assertTrue(wrapper.validarTransaccion(transaccion));
        // The same request object is reused, so only the second value changes between the passing
        // and the failing check.
        transaccion.setSValorToken2("xx");
        assertFalse(wrapper.validarTransaccion(transaccion));
    }

    @Test
    void transaccionConTarjetaPendiente() throws Exception {
        String id = cliente("U12PEN", false);
        // A card waiting for activation gives no transaction coordinates (generic code), and
        // validating on it reports MSG_CODE_WAITING_ACTIVATION instead.
        assertEquals(IdentityProtectConstants.UNEXPECTED_ERROR_CODE,
                codigo(() -> wrapper.buscarCoordenadasTransaccion(new BuscarCoordenadasTransaccion(id))));
        assertEquals(IdentityProtectConstants.MSG_CODE_WAITING_ACTIVATION,
                codigo(() -> wrapper.validarTransaccion(new ValidarTransaccion(id))));
    }

    @Test
    void cadenaConexion() throws Exception {
        String cifrada = wrapper.encriptarCadenaConexion("jdbc:h2:mem:u12");
        assertEquals("jdbc:h2:mem:u12", wrapper.desEncriptarCadenaConexion(cifrada));
        // A malformed input surfaces as the generic OperationException code, not as an
        // IllegalArgumentException.
        assertEquals(IdentityProtectConstants.UNEXPECTED_ERROR_CODE,
                codigo(() -> wrapper.desEncriptarCadenaConexion("no%base64")));
    }

    @Test
    void clienteDesconocido() throws Exception {
        String id = "U12NADIE";
        int fallo = IdentityProtectConstants.UNEXPECTED_ERROR_CODE;
        int noExiste = IdentityProtectConstants.MSG_CODE_USER_NOT_EXISTS;
        // For an unknown client, the token, status, transaction-coordinate and card lookups give
        // the generic code. Activation, the activation coordinates, validation and the request
        // give MSG_CODE_USER_NOT_EXISTS, and validarUsuario answers false rather than throwing.
        assertEquals(fallo, codigo(() -> wrapper.buscarTokensCanal(id)));
        assertEquals(fallo, codigo(() -> wrapper.verificaStatusCanal(new VerificaStatusCanal(id, 1))));
        assertEquals(noExiste, codigo(() -> wrapper.buscarCoordenadasActivacion(new BuscarCoordenadasActivacion(id))));
        assertEquals(fallo, codigo(() -> wrapper.buscarCoordenadasTransaccion(new BuscarCoordenadasTransaccion(id))));
        assertEquals(fallo, codigo(() -> wrapper.mostrarTarjetaString(new MostrarTarjetaString(id, 1))));
        assertEquals(fallo, codigo(() -> wrapper.mostrarTarjeta(id, 1)));
        assertEquals(noExiste, codigo(() -> wrapper.realizarActivacion(new RealizarActivacion(id))));
        assertEquals(noExiste, codigo(() -> wrapper.validarTransaccion(new ValidarTransaccion(id))));
        SolicitarTarjeta solicitud = new SolicitarTarjeta(id);
        // Auto creation is turned off so the request reports the missing client.
        solicitud.setSAutoCreacion("N");
        assertEquals(noExiste, codigo(() -> wrapper.solicitarTarjeta(solicitud)));
        assertFalse(wrapper.validarUsuario(new ValidarUsuario(id)));
    }

    @Test
    void clienteEnBlanco() {
        // A blank or unset client id is rejected with IllegalArgumentException by every operation,
        // rather than with an OperationException code.
        assertThrows(IllegalArgumentException.class, () -> wrapper.buscarTokensCanal(" "));
        assertThrows(IllegalArgumentException.class, () -> wrapper.verificaStatusCanal(new VerificaStatusCanal()));
        assertThrows(IllegalArgumentException.class,
                () -> wrapper.buscarCoordenadasActivacion(new BuscarCoordenadasActivacion()));
        assertThrows(IllegalArgumentException.class,
                () -> wrapper.buscarCoordenadasTransaccion(new BuscarCoordenadasTransaccion()));
        assertThrows(IllegalArgumentException.class, () -> wrapper.mostrarTarjetaString(new MostrarTarjetaString()));
        assertThrows(IllegalArgumentException.class, () -> wrapper.mostrarTarjeta("", 1));
        assertThrows(IllegalArgumentException.class, () -> wrapper.realizarActivacion(new RealizarActivacion()));
        assertThrows(IllegalArgumentException.class, () -> wrapper.solicitarTarjeta(new SolicitarTarjeta()));
        assertThrows(IllegalArgumentException.class, () -> wrapper.validarTransaccion(new ValidarTransaccion()));
        assertThrows(IllegalArgumentException.class, () -> wrapper.validarUsuario(new ValidarUsuario()));
    }
}
