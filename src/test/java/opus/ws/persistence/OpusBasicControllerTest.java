/*
 * Tests OpusBasicController's key lookups against an in-memory H2 database filled from
 * ejemplo.sql: the description of one key, and the list of a company's keys. Each test builds its
 * own controller through controlador().
 */
package opus.ws.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import opus.domain.OpusParameters;

/**
 * Reglas de las consultas de claves, sobre las tablas de ejemplo.sql en H2
 */
class OpusBasicControllerTest {

    private OpusBasicController controlador() throws Exception {
        OpusParameters params = new OpusParameters();
        // DB_CLOSE_DELAY=-1 keeps the named database alive between connections, and INIT runs the
        // script when a connection opens.
        params.setUrl("jdbc:h2:mem:controlador;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:ejemplo.sql'");
        params.setUser("sa");
        params.setPassword("");
        return new OpusBasicController(params);
    }

    @Test
    void laDescripcionSeBuscaConLaMascaraYLaEmpresa() throws Exception {
        OpusBasicController c = controlador();
        assertEquals("Almacén central", c.getDescripcionDeClave("almacenes", "1", "0000", "0001"));
        // The same key with an empty third argument gives null, so that argument decides the
        // match.
        assertNull(c.getDescripcionDeClave("almacenes", "1", "", "0001"));
        assertEquals("Clientes Norte", c.getDescripcionDeClave("cuentas", "4300001", "", "0001"));
        // Key 4300009 belongs only to company 0002.
        assertNull(c.getDescripcionDeClave("cuentas", "4300009", "", "0001"));
        assertEquals("Clientes de otra empresa", c.getDescripcionDeClave("cuentas", "4300009", "", "0002"));
        assertNull(c.getDescripcionDeClave("cuentas", "", "0000", "0001"));
    }

    @Test
    void lasClavesSonLasDeLaEmpresaEnOrden() throws Exception {
        OpusBasicController c = controlador();
        assertEquals(3, c.getClaves("cuentas", "0001").size());
        // Index 2 is the third key in the returned order; each entry holds the key at [0] and the
        // description at [1].
        assertEquals("4300003", c.getClaves("cuentas", "0001").get(2)[0]);
        assertEquals("Clientes de otra empresa", c.getClaves("cuentas", "0002").get(0)[1]);
    }
}
