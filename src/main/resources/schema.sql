-- Tables, views and functions that the module's SQL uses and no entity maps (H2, Oracle mode).
-- Run on every start: each statement must be idempotent.

-- Id table of the users (tusuarios): one row per user code.
CREATE TABLE IF NOT EXISTS tusuariosid (
    cusuario VARCHAR(255) NOT NULL PRIMARY KEY
);

-- The database's user code generator: the first number above the given one that no user has as code.
CREATE ALIAS IF NOT EXISTS CODIGO_USUARIO AS $$
Integer codigoUsuario(java.sql.Connection cn, Integer previo) throws java.sql.SQLException {
    int codigo = (previo == null ? 0 : previo) + 1;
    try (java.sql.PreparedStatement ps = cn.prepareStatement(
            "select count(*) from tusuarios where cusuario = ?")) {
        while (true) {
            ps.setString(1, String.valueOf(codigo));
            try (java.sql.ResultSet rs = ps.executeQuery()) {
                rs.next();
                if (rs.getInt(1) == 0) {
                    return codigo;
                }
            }
            codigo++;
        }
    }
}
$$;

-- Catalogues of the product lists (query/QueryGroupProductLov, ProductLov, StatusProductLov).
CREATE TABLE IF NOT EXISTS tgruposproducto (
    cpersona_compania INTEGER NOT NULL,
    csubsistema VARCHAR(10) NOT NULL,
    cgrupoproducto VARCHAR(10) NOT NULL,
    cidioma VARCHAR(10) NOT NULL,
    fhasta TIMESTAMP NOT NULL,
    descripcion VARCHAR(100),
    PRIMARY KEY (cpersona_compania, csubsistema, cgrupoproducto, cidioma, fhasta)
);
CREATE TABLE IF NOT EXISTS tproducto (
    cpersona_compania INTEGER NOT NULL,
    csubsistema VARCHAR(10) NOT NULL,
    cgrupoproducto VARCHAR(10) NOT NULL,
    cproducto VARCHAR(10) NOT NULL,
    cidioma VARCHAR(10) NOT NULL,
    fhasta TIMESTAMP NOT NULL,
    descripcion VARCHAR(100),
    PRIMARY KEY (cpersona_compania, csubsistema, cgrupoproducto, cproducto, cidioma, fhasta)
);
CREATE TABLE IF NOT EXISTS testatuscuenta (
    csubsistema VARCHAR(10) NOT NULL,
    cestatuscuenta VARCHAR(10) NOT NULL,
    cidioma VARCHAR(10) NOT NULL,
    fhasta TIMESTAMP NOT NULL,
    descripcion VARCHAR(100),
    PRIMARY KEY (csubsistema, cestatuscuenta, cidioma, fhasta)
);

-- Transactions disabled per company (query/transaction/TransactionsDisabled).
CREATE TABLE IF NOT EXISTS ttransaccionesdeshabilitadas (
    cpersona_compania INTEGER NOT NULL,
    csubsistema VARCHAR(10) NOT NULL,
    ctransaccion VARCHAR(10) NOT NULL,
    versiontransaccion VARCHAR(10) NOT NULL,
    fhasta TIMESTAMP NOT NULL,
    deshabilitada VARCHAR(1),
    observaciones VARCHAR(200),
    versioncontrol INTEGER,
    PRIMARY KEY (cpersona_compania, csubsistema, ctransaccion, versiontransaccion, fhasta)
);

-- Menu levels (language descriptions, versioned) and their tree: util/Menu, DynamicMenuCommand,
-- DynamicMenuThread, StaticMenuThread.
CREATE TABLE IF NOT EXISTS tnivelesmenu (
    csubsistema VARCHAR(2) NOT NULL,
    cnivelmenu VARCHAR(10) NOT NULL,
    cidioma VARCHAR(3) NOT NULL,
    fhasta TIMESTAMP NOT NULL,
    descripcion VARCHAR(200),
    PRIMARY KEY (csubsistema, cnivelmenu, cidioma, fhasta)
);
CREATE TABLE IF NOT EXISTS tnivelesmenuid (
    csubsistema VARCHAR(2) NOT NULL,
    cnivelmenu VARCHAR(10) NOT NULL,
    cnivelmenu_padre VARCHAR(10),
    ctransaccion VARCHAR(4),
    versiontransaccion VARCHAR(2),
    PRIMARY KEY (csubsistema, cnivelmenu)
);
-- Id table of the subsystems (Tsubsystem is its versioned table).
CREATE TABLE IF NOT EXISTS tsubsistemaid (
    csubsistema VARCHAR(2) NOT NULL PRIMARY KEY
);

-- Role schedules prepared for a report (FillTableTempRolSchedule); its INSERT has no column list,
-- so the column order matters. A global temporary table in the host; a plain table here.
CREATE TABLE IF NOT EXISTS GTROLESHORARIO (
    CROL INTEGER,
    CPERSONA_COMPANIA INTEGER,
    CSUBSISTEMA VARCHAR(255),
    CGRUPOPRODUCTO VARCHAR(255),
    CPRODUCTO VARCHAR(255),
    CTIPOBANCA VARCHAR(255),
    CESTATUSCUENTA VARCHAR(255),
    CSUBSISTEMA_TRANSACCION VARCHAR(255),
    CTRANSACCION VARCHAR(255),
    VERSIONTRANSACCION VARCHAR(255),
    CMONEDA VARCHAR(255),
    CTIPOHORARIO VARCHAR(255),
    DIASEMANA INTEGER,
    HORADESDE VARCHAR(255),
    HORAHASTA VARCHAR(255),
    MONTOMAXIMO NUMERIC(19, 2)
);

-- Id table of the roles (troles), copied when a role is cloned (ThreadRoles).
CREATE TABLE IF NOT EXISTS TROLESID (
    CROL INTEGER PRIMARY KEY,
    TIEMPOSESION INTEGER,
    CUSUARIO_INGRESO VARCHAR(255),
    FINGRESO TIMESTAMP
);
