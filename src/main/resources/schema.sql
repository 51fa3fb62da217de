-- Tables, views and functions that the module's SQL uses and no entity maps (H2, Oracle mode).
-- Run on every start: each statement must be idempotent.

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
