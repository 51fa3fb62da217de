-- Tables, views and functions that the module's SQL uses and no entity maps (H2, Oracle mode).
-- Run on every start: each statement must be idempotent.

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
