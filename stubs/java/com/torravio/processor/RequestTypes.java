// Stand-in for the host framework: the request types, with their type code and processor class.
package com.torravio.processor;

public enum RequestTypes {
    SECURITY("SIG", "com.torravio.processor.security.SecurityProcessor"),
    MAINTENANCE("MAN", "com.torravio.processor.maintenance.MaintenanceProcessor"),
    QUERY("CON", "com.torravio.processor.query.QueryProcessor"),
    FINANCIAL("FIN", "com.torravio.processor.financial.FinancialProcessor"),
    REPORT("REP", "com.torravio.processor.report.ReportProcessor");

    private final String type;

    private final String classname;

    RequestTypes(String type, String classname) {
        this.type = type;
        this.classname = classname;
    }

    public String getType() {
        return type;
    }

    /** The name of the processor class of this type (the class itself is not part of the stand-in). */
    public String getClassname() {
        return classname;
    }

    /** The request type with that code; IllegalArgumentException when there is none. */
    public static RequestTypes getRequestTypes(String type) {
        for (RequestTypes requestType : values()) {
            if (requestType.type.equals(type)) {
                return requestType;
            }
        }
        throw new IllegalArgumentException("Tipo de peticion desconocido: " + type);
    }
}
