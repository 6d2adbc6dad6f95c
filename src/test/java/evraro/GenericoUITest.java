/*
 * Drives a non-modal GenericoUI built from Ejemplo's form and in-memory H2 database, acting as a
 * user would from the test thread while Swing work runs on the event dispatch thread through
 * invokeAndWait. Each test gets a fresh dialog from the @BeforeEach method, and every window is
 * disposed after it. Controls are found by walking the component tree and matching each
 * component's name against a field label. Actions that can open a modal message are posted with
 * invokeLater, so the test thread can wait for the message, read it and close it. Counting H2
 * sessions checks how many connections the dialog holds.
 */
package evraro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import opus.domain.OpusParameters;
import opus.domain.ui.GenericForm;
import opus.domain.ui.GenericFormItem;
import opus.ui.components.ITextFieldOpus;
import opus.ui.components.JOpusAccount;
import opus.ui.components.JOpusArticle;
import opus.ui.components.JOpusButton;
import opus.ui.components.JOpusCalendar;
import opus.ui.components.JOpusDecimal;
import opus.ui.components.JOpusInteger;
import opus.ui.tools.StandardHelp;

/**
 * Pruebas de GenericoUI, no modal, con el formulario y la base de datos H2 del ejemplo
 */
class GenericoUITest {

    /**
     * The form handed to the dialog; tests read written values back by index, in
     * Ejemplo.formulario order from 0 Cuenta desde to 8 Definitiva.
     */
    private GenericForm form;
    private GenericoUI ui;

    @BeforeEach
    void abrir() throws Exception {
        abrir(Ejemplo.formulario());
    }

    /**
     * The form is stored before invokeAndWait so the lambda sees it; a checked exception is
     * wrapped because a Runnable cannot throw one, and invokeAndWait then rethrows it wrapped in
     * InvocationTargetException.
     */
    private void abrir(GenericForm formulario) throws Exception {
        form = formulario;
        SwingUtilities.invokeAndWait(() -> {
            try {
                ui = new GenericoUI(null, false, Ejemplo.parametros(), form);
                // Sin foco real: las pruebas hacen salir el foco de cada campo por su cuenta
                ui.setFocusableWindowState(false);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @AfterEach
    void cerrar() throws Exception {
        // Disposes help dialogs and message panes a test left open too, so a later search by
        // window class cannot pick up a stale window.
        for (Window w : Window.getWindows()) {
            enEdt(w::dispose);
        }
    }

    @Test
    void dibujaUnControlPorCampoConSuValor() throws Exception {
        assertTrue(ui.isShowing());
        assertNotNull(buscar(ui, JLabel.class, l -> "Listado de ventas".equals(l.getText())));
        assertEquals("4300001", assertInstanceOf(JOpusAccount.class, campo("Cuenta desde")).getText());
        assertEquals("1", assertInstanceOf(JOpusInteger.class, campo("Almacén")).getText());
        assertEquals("125.5", assertInstanceOf(JOpusDecimal.class, campo("Importe mínimo")).getText());
        assertEquals("", campo("Referencia").getText());
        assertEquals("Cerrada", this.<JComboBox<?>>control("Estado").getSelectedItem().toString());
        assertEquals("01122026", new SimpleDateFormat("ddMMyyyy").format(this.<JOpusCalendar>control("Fecha").getDate()));
        assertEquals("000123", assertInstanceOf(JOpusArticle.class, campo("Artículo")).getText());
        assertTrue(this.<JCheckBox>control("Definitiva").isSelected());
        // Four help buttons, one for each item with addDsc set: Cuenta desde, Cuenta hasta,
        // Almacén and Artículo.
        assertEquals(4, contar(ui, JOpusButton.class));
    }

    @Test
    void cancelarYLaXCierranSinEscribirNada() throws Exception {
        // Runs twice, once closing with the Cancelar button and once with the button labelled X;
        // abrir() at the end of each pass leaves a fresh dialog for the next pass and for cleanup.
        for (String boton : new String[] {"Cancelar", "X"}) {
            int conexiones = sesiones();
            enEdt(() -> {
                campo("Referencia").setText("PED-1");
                campo("Cuenta hasta").setText("4300000");
            });
            // Un Aceptar rechazado no deja nada escrito
            SwingUtilities.invokeLater(this::aceptar);
            // 4300000 is below the 4300001 in Cuenta desde, which Cuenta hasta names through
            // greatThan "1".
            assertEquals("Campo menor al inicial Cuenta hasta", mensaje());
            enEdt(buscar(ui, JButton.class, b -> boton.equals(b.getText()))::doClick);
            // An empty invokeAndWait lets the events queued by the click run before the checks.
            enEdt(() -> { });
            assertFalse(ui.isDisplayable());
            // Index 4 is Referencia and index 1 Cuenta hasta; both must keep their values from
            // Ejemplo despite the typed text.
            assertEquals("", form.getItems().get(4).getValue());
            assertEquals("4300003", form.getItems().get(1).getValue());
            // One session fewer after closing means the open dialog held exactly one connection.
            assertEquals(conexiones - 1, sesiones());
            abrir();
        }
    }

    @Test
    void arrastrarElTituloMueveElDialogo() throws Exception {
        // The title is the component in the NORTH slot of the content pane's BorderLayout.
        JComponent titulo = (JComponent) ((BorderLayout) ui.getContentPane().getLayout()).getLayoutComponent(BorderLayout.NORTH);
        Point antes = ui.getLocation();
        enEdt(() -> {
            // Press at screen offset (10,10) and drag to (50,30): the window is expected to move
            // by the difference, 40 right and 20 down.
            titulo.dispatchEvent(new MouseEvent(titulo, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK,
                    10, 10, antes.x + 10, antes.y + 10, 1, false, MouseEvent.BUTTON1));
            titulo.dispatchEvent(new MouseEvent(titulo, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK,
                    50, 30, antes.x + 50, antes.y + 30, 0, false, MouseEvent.NOBUTTON));
        });
        // X11 puede devolver aún la posición anterior antes de la nueva
        for (int i = 0; i < 40 && !ui.getLocation().equals(new Point(antes.x + 40, antes.y + 20)); i++) {
            Thread.sleep(50);
        }
        assertEquals(new Point(antes.x + 40, antes.y + 20), ui.getLocation());
    }

    @Test
    void aceptarEscribeCadaValorYCierra() throws Exception {
        enEdt(() -> {
            campo("Almacén").setText("2");
            campo("Importe mínimo").setText("12.34");
            campo("Referencia").setText("PED-77");
            // Index 2 of the options Abierta|Cerrada|Anulada is Anulada.
            this.<JComboBox<?>>control("Estado").setSelectedIndex(2);
            // GregorianCalendar months start at 0, so 2 is March and the date is written as
            // 15032026 in ddMMyyyy.
            this.<JOpusCalendar>control("Fecha").setDate(new java.util.GregorianCalendar(2026, 2, 15).getTime());
            this.<JCheckBox>control("Definitiva").setSelected(false);
        });
        aceptar();
        assertFalse(ui.isDisplayable());
        // The unchecked box is expected as N, the date as ddMMyyyy.
        String[] esperados = {"4300001", "4300003", "2", "12.34", "PED-77", "Anulada", "15032026", "000123", "N"};
        for (int i = 0; i < esperados.length; i++) {
            assertEquals(esperados[i], form.getItems().get(i).getValue());
        }
    }

    @Test
    void aceptarNoCierraConObligatorioVacioNiRangoInvertido() throws Exception {
        // With the date cleared, the first refusal is for Referencia, whose rest "!" makes it
        // obligatory.
        enEdt(() -> this.<JOpusCalendar>control("Fecha").setDate(null));
        SwingUtilities.invokeLater(this::aceptar);
        assertEquals("Campo Referencia no puede estar vacio", mensaje());
        enEdt(() -> {
            campo("Referencia").setText("PED-77");
            campo("Cuenta hasta").setText("4300000");
        });
        SwingUtilities.invokeLater(this::aceptar);
        assertEquals("Campo menor al inicial Cuenta hasta", mensaje());
        enEdt(() -> { });
        assertTrue(ui.isDisplayable());
        // Con el rango corregido acepta, y la fecha vacía se escribe como cadena vacía
        enEdt(() -> campo("Cuenta hasta").setText("4300003"));
        aceptar();
        assertFalse(ui.isDisplayable());
        // Index 6 is Fecha, cleared at the start of the test.
        assertEquals("", form.getItems().get(6).getValue());
    }

    @Test
    void unRangoNumericoSeComparaComoNumero() throws Exception {
        // Disposes the default dialog so only the extended form is open.
        cerrar();
        GenericForm conRango = Ejemplo.formulario();
        GenericFormItem hasta = new GenericFormItem();
        hasta.setIdItem("10");
        hasta.setLabel("Almacén hasta");
        hasta.setType("N");
        hasta.setLength(4);
        // Points at Almacén (idItem 3); as text "10" would sort before "9", so only a numeric
        // comparison accepts 9 to 10 and rejects 10 to 9.
        hasta.setGreatThan("3");
        conRango.getItems().add(hasta);
        abrir(conRango);
        enEdt(() -> {
            campo("Almacén").setText("10");
            campo("Almacén hasta").setText("9");
        });
        salir("Almacén hasta");
        // On leaving a field the message has no label; on Aceptar it ends with the field's label.
        assertEquals("Campo menor al inicial", mensaje());
        enEdt(() -> {
            campo("Almacén").setText("9");
            campo("Almacén hasta").setText("10");
            campo("Referencia").setText("PED-77");
        });
        SwingUtilities.invokeLater(this::aceptar);
        // Drains the queued Aceptar before checking that the dialog closed.
        enEdt(() -> { });
        assertFalse(ui.isDisplayable());
        assertEquals("10", hasta.getValue());
    }

    @Test
    void teclearRespetaLasReglasDeCadaCampo() throws Exception {
        // Referencia has length 20, so only the first 20 letters are kept.
        assertEquals("ABCDEFGHIJKLMNOPQRST", teclear("Referencia", "ABCDEFGHIJKLMNOPQRSTUVWXYZ"));
        // The integer field drops a and x.
        assertEquals("2345", teclear("Almacén", "a2x345"));
        // Keeps 12.34: the second dot would make two separators, 5 would give three decimals
        // against a limit of 2, and letters are not digits; the dot assumes a default locale whose
        // decimal separator is a dot.
        assertEquals("12.34", teclear("Importe mínimo", "12.3.45ab6"));
        // With artNum true only digits pass, and the length of 6 takes exactly 456789.
        assertEquals("456789", teclear("Artículo", "x456q789"));
    }

    @Test
    void salirDeUnCampoConDescripcionLaMuestra() throws Exception {
        enEdt(() -> campo("Almacén").setText("2"));
        salir("Almacén");
        enEdt(() -> { });
        // The description comes from the almacenes rows loaded by ejemplo.sql.
        assertEquals("Almacén del puerto", descripcion("Almacén").getText());
    }

    @Test
    void salirDeUnCampoRestrictivoConValorInexistenteLoVacia() throws Exception {
        enEdt(() -> {
            campo("Cuenta desde").setText("999");
            descripcion("Cuenta desde").setText("Clientes Norte");
        });
        salir("Cuenta desde");
        assertEquals("Valor inexistente", mensaje());
        enEdt(() -> { });
        assertEquals("", campo("Cuenta desde").getText());
        assertEquals("", descripcion("Cuenta desde").getText());
    }

    @Test
    void salirDelFinalDeUnRangoMenorAvisa() throws Exception {
        enEdt(() -> campo("Cuenta hasta").setText("4300000"));
        salir("Cuenta hasta");
        assertEquals("Campo menor al inicial", mensaje());
    }

    @Test
    void laAyudaEligeUnaFila() throws Exception {
        JTable tabla = abrirAyuda();
        // Three cuentas rows for company 0001 are expected.
        assertEquals(3, tabla.getRowCount());
        enEdt(() -> {
            tabla.setRowSelectionInterval(1, 1);
            // A click count of 2 triggers the help's double-click choice of the selected row, here
            // the second one.
            tabla.dispatchEvent(new MouseEvent(tabla, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 20, 2, false, MouseEvent.BUTTON1));
        });
        enEdt(() -> { });
        assertEquals("4300002", campo("Cuenta desde").getText());
        assertEquals("Clientes Sur", descripcion("Cuenta desde").getText());
        // Referencia must be filled because it is obligatory, or Aceptar would refuse.
        enEdt(() -> campo("Referencia").setText("PED-77"));
        aceptar();
        assertEquals("4300002", form.getItems().get(0).getValue());
    }

    @Test
    void cerrarLaAyudaNoCambiaNada() throws Exception {
        int conexiones = sesiones();
        JTable tabla = abrirAyuda();
        // The help reads its rows and closes its controller before showing, so no session stays
        // open while it is on screen.
        assertEquals(conexiones, sesiones());
        // Disposing the help is closing without choosing, so its selection stays null.
        enEdt(SwingUtilities.getWindowAncestor(tabla)::dispose);
        enEdt(() -> { });
        assertEquals("4300001", campo("Cuenta desde").getText());
        assertEquals("", descripcion("Cuenta desde").getText());
    }

    private JTable abrirAyuda() throws Exception {
        // The button whose metadata id is 1, which the assertions tie to Cuenta desde; posted with
        // invokeLater so that a modal help does not block the test thread.
        SwingUtilities.invokeLater(buscar(ui, JOpusButton.class, b -> b.getMetadataId() == 1)::doClick);
        return buscar(ventana(StandardHelp.class, w -> true), JTable.class, t -> true);
    }

    /**
     * Callers post this with invokeLater whenever a message may appear; called directly, the click
     * runs on the calling thread.
     */
    private void aceptar() {
        buscar(ui, JButton.class, b -> "Aceptar".equals(b.getText())).doClick();
    }

    /**
     * Teclea el texto en el campo vacío, carácter a carácter
     */
    private String teclear(String label, String texto) throws Exception {
        JFormattedTextField campo = campo(label);
        // Emptying first means each typed character is judged against the text built so far, with
        // the caret at its end.
        enEdt(() -> {
            campo.setText("");
            for (char c : texto.toCharArray()) {
                // Each KEY_TYPED event goes through JOpusText.processKeyEvent, where admite can
                // consume it.
                campo.dispatchEvent(new KeyEvent(campo, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
            }
        });
        return campo.getText();
    }

    /**
     * El foco pasa del campo al siguiente: avisa a sus FocusListener como lo haría Swing
     */
    private void salir(String label) {
        JFormattedTextField campo = campo(label);
        // Referencia is given as the component receiving focus.
        FocusEvent e = new FocusEvent(campo, FocusEvent.FOCUS_LOST, false, campo("Referencia"));
        // The window is not focusable, so listeners are called by hand; invokeLater because they
        // may open a modal message.
        SwingUtilities.invokeLater(() -> {
            for (FocusListener l : campo.getFocusListeners()) {
                l.focusLost(e);
            }
        });
    }

    /**
     * Espera el mensaje de un JOptionPane, lo cierra y devuelve su texto
     */
    private String mensaje() throws Exception {
        // Waits for a showing dialog that holds a JOptionPane.
        JDialog dialogo = ventana(JDialog.class, d -> buscar(d, JOptionPane.class, p -> true) != null);
        String texto = buscar(dialogo, JOptionPane.class, p -> true).getMessage().toString();
        // Disposing the message ends its modal loop and lets the blocked code continue.
        enEdt(dialogo::dispose);
        return texto;
    }

    private JFormattedTextField campo(String label) {
        return control(label);
    }

    private JFormattedTextField descripcion(String label) {
        return ((ITextFieldOpus) campo(label)).getRelatedDescription();
    }

    @SuppressWarnings("unchecked")
    private <T> T control(String label) {
        // Relies on each control being named after its field's label.
        return (T) buscar(ui, Component.class, c -> label.equals(c.getName()));
    }

    private <T extends Window> T ventana(Class<T> clase, Predicate<T> condicion) throws InterruptedException {
        // Up to 100 tries 50 ms apart, about five seconds.
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                if (clase.isInstance(w) && w.isShowing() && condicion.test(clase.cast(w))) {
                    return clase.cast(w);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No se abrió " + clase.getSimpleName());
    }

    /**
     * Depth-first in component order; returns the first match, or null when none matches.
     */
    private static <T> T buscar(Container raiz, Class<T> clase, Predicate<T> condicion) {
        for (Component c : raiz.getComponents()) {
            if (clase.isInstance(c) && condicion.test(clase.cast(c))) {
                return clase.cast(c);
            }
            if (c instanceof Container) {
                T t = buscar((Container) c, clase, condicion);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * @return las sesiones abiertas en la base de datos del ejemplo, sin contar la de la consulta
     */
    private static int sesiones() throws Exception {
        OpusParameters params = Ejemplo.parametros();
        try (Connection c = DriverManager.getConnection(params.getUrl(), params.getUser(), params.getPassword());
                ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS")) {
            rs.next();
            // Subtracts the connection opened for this query; DB_CLOSE_DELAY=-1 keeps the same
            // in-memory database between connections.
            return rs.getInt(1) - 1;
        }
    }

    private static int contar(Container raiz, Class<?> clase) {
        int n = 0;
        for (Component c : raiz.getComponents()) {
            // Counts matches at every depth, the component itself and its children.
            n += (clase.isInstance(c) ? 1 : 0) + (c instanceof Container ? contar((Container) c, clase) : 0);
        }
        return n;
    }

    private static void enEdt(Runnable r) throws Exception {
        // invokeAndWait throws an Error when called from the event dispatch thread itself, so this
        // is only for the test thread.
        SwingUtilities.invokeAndWait(r);
    }
}
