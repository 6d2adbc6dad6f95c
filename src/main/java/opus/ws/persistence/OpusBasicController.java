package opus.ws.persistence;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import opus.domain.OpusParameters;

/**
 * Consultas a las tablas de claves (columnas empresa, clave, descripcion) por JDBC
 */
public class OpusBasicController implements AutoCloseable {

    private Connection conexion;

    /**
     * Each controller holds one connection until close, so callers use try-with-resources.
     */
    public OpusBasicController(OpusParameters params) throws SQLException {
        conexion = DriverManager.getConnection(params.getUrl(), params.getUser(), params.getPassword());
    }

    /**
     * @param mascara patrón DecimalFormat con el que se escribe una clave numérica, o vacío
     * @return la descripción de la clave en la tabla para la empresa, null si no existe
     */
    public String getDescripcionDeClave(String tabla, String clave, String mascara, String empresa) throws SQLException {
        // The mask applies only to all-digit keys: "1" with "0000" becomes "0001". An empty key
        // stays empty.
        if (!mascara.equals("") && clave.matches("\\d+")) {
            clave = new DecimalFormat(mascara).format(Long.parseLong(clave));
        }
        try (PreparedStatement ps = conexion.prepareStatement("SELECT descripcion FROM " + tabla + " WHERE empresa=? AND clave=?")) {
            ps.setString(1, empresa);
            ps.setString(2, clave);
            // Only the first row is read. The ResultSet closes with the statement.
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /**
     * @return las claves y descripciones de la tabla para la empresa, ordenadas por clave
     */
    public ArrayList<String[]> getClaves(String tabla, String empresa) throws SQLException {
        ArrayList<String[]> filas = new ArrayList<String[]>();
        try (PreparedStatement ps = conexion.prepareStatement("SELECT clave, descripcion FROM " + tabla + " WHERE empresa=? ORDER BY clave")) {
            ps.setString(1, empresa);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                filas.add(new String[] {rs.getString(1), rs.getString(2)});
            }
        }
        return filas;
    }

    /**
     * Cierra la conexión con la base de datos
     */
    public void close() throws SQLException {
        conexion.close();
    }
}
