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
