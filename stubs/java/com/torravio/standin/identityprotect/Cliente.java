// Stand-in for the Identity Protect web services: a client kept in memory, with its channels, tokens and coordinate card.
package com.torravio.standin.identityprotect;

import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class Cliente {

    private static final Map<String, Cliente> CLIENTES = new ConcurrentHashMap<String, Cliente>();

    private static final Random RANDOM = new Random();

    /** Number of coordinates asked on each activation or transaction (1-3). */
    int tokens;

    final Set<Integer> canales = ConcurrentHashMap.newKeySet();

    /** Serial of the current card: 1 for the first one, one more for each new request. */
    int serial;

    /** The card: 50 two-digit values, row by row; rows A-E, columns 1-10 ("C7"). */
    String tarjeta;

    boolean activa;

    static Cliente buscar(String id) {
        return id == null ? null : CLIENTES.get(id);
    }

    static Cliente crear(String id) {
        Cliente cliente = new Cliente();
        CLIENTES.put(id, cliente);
        return cliente;
    }

    void nuevaTarjeta(boolean activar) {
        StringBuilder valores = new StringBuilder();
        for (int i = 0; i < 50; i++) {
            valores.append(String.format("%02d", RANDOM.nextInt(100)));
        }
        tarjeta = valores.toString();
        serial++;
        activa = activar;
    }

    /** One coordinate per token, all different. */
    String[] coordenadas() {
        String[] res = new String[tokens];
        int primera = RANDOM.nextInt(50);
        for (int i = 0; i < tokens; i++) {
            int celda = (primera + 17 * i) % 50;
            res[i] = (char) ('A' + celda / 10) + String.valueOf(celda % 10 + 1);
        }
        return res;
    }

    /** The value at a coordinate, or null when it names no cell. */
    String valor(String coordenada) {
        if (coordenada == null || !coordenada.matches("[A-E]([1-9]|10)")) {
            return null;
        }
        int celda = (coordenada.charAt(0) - 'A') * 10 + Integer.parseInt(coordenada.substring(1)) - 1;
        return tarjeta.substring(2 * celda, 2 * celda + 2);
    }

    /** Coordinate and value pairs: the first one per token must match the card. */
    boolean validar(String... pares) {
        for (int i = 0; i < tokens; i++) {
            String valor = valor(pares[2 * i]);
            if (valor == null || !valor.equals(pares[2 * i + 1])) {
                return false;
            }
        }
        return true;
    }
}
