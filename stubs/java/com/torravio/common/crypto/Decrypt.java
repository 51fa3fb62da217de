// Stand-in for the host framework: the password cipher, keyed by decrypt.key of security.properties.
package com.torravio.common.crypto;

import com.torravio.common.properties.PropertiesHandler;

public class Decrypt {

    private final Crypto crypto;

    public Decrypt() {
        String key = PropertiesHandler.getConfig("security").getString("decrypt.key");
        if (key == null) {
            throw new IllegalStateException("Falta decrypt.key en security.properties");
        }
        this.crypto = new Crypto(key, "AES");
    }

    /** The clear text of a password as the client sends it. */
    public String decrypt(String text) {
        return crypto.decrypt(text);
    }

    /** The stored form of a password; deterministic. */
    public String encrypt(String text) {
        return crypto.encrypt(text);
    }
}
