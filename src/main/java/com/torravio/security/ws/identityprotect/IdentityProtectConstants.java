package com.torravio.security.ws.identityprotect;

/**
 * Clase que contiene las constantes usadas para la comunicación con el web service de IdentityProtect.
 */
public final class IdentityProtectConstants {

    /**
     * Código para el canal de sistemas de Internet Banking.
     */
    public static final int INTERNET_BANKING_CHANNEL = 1;

    /**
     * Código para representar un error inesperado (generalmente al llamar a los métodos del web service).
     */
    public static final int UNEXPECTED_ERROR_CODE = 0xFF;

    /**
     * Valor para indicar que la validación es por transacción.
     */
    public static final String VALIDATION_TYPE_TRANSACTION = "T";

    /**
     * Valor para indicar que la validación es por activación de tarjeta.
     */
    public static final String VALIDATION_TYPE_ACTIVATE_CARD = "A";

    /**
     * Valor para indicar que la opción se activa.
     */
    public static final String YES = "S";

    /**
     * Valor para indicar que la opción se desactiva.
     */
    public static final String NO = "N";
    /**
     * Message codes returned by the validation service; the wrapper compares response message
     * codes against these to choose between a boolean result and an exception.
     */
    public static final int MSG_CODE_USER_NOT_EXISTS = 1002;
    public static final int MSG_CODE_USER_WITHOUT_CARD = 1003;
    public static final int MSG_CODE_WAITING_ACTIVATION = 1004;
    public static final int MSG_CODE_ACTIVATION_OK = 1011;
    public static final int MSG_CODE_ACTIVATION_FAILED = 1012;
    public static final int MSG_CODE_USER_HAS_ACTIVE_CARD = 1014;
    public static final int MSG_CODE_VALIDATE_TRANSACTION_OK = 1016;
    public static final int MSG_CODE_VALIDATE_TRANSACTION_FAILED = 1017;
    public static final int MSG_CODE_EXPIRED_CARD = 1019;
    /**
     * Constructor privado de la clase.
     */
    private IdentityProtectConstants() {
    }
}
