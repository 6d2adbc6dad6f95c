package opus.ui.tools;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import opus.domain.OpusParameters;
import opus.ws.persistence.OpusBasicController;

/**
 * Ayuda estándar: lista las claves y descripciones de una tabla para elegir una
 */
public class StandardHelp extends JDialog {

    private JTable tblClaves;
    /**
     * Fila elegida {clave, descripcion}, null si no se eligió ninguna
     */
    private String[] seleccion;

    /**
     * The table name is used as the dialog title.
     */
    private StandardHelp(Frame parent, boolean modal, String tabla, Object[][] filas) {
        super(parent, tabla, modal);
        tblClaves = new JTable(new DefaultTableModel(filas, new String[] {"Clave", "Descripción"}));
        // A null editor makes the cells read-only, so a double click chooses the row instead of
        // editing it.
        tblClaves.setDefaultEditor(Object.class, null);
        tblClaves.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    elegir();
                }
            }
        });
        JButton btnAceptar = new JButton("Aceptar");
        btnAceptar.addActionListener(e -> elegir());
        JButton btnCancelar = new JButton("Cancelar");
        btnCancelar.addActionListener(e -> dispose());
        JPanel pnlBotones = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlBotones.add(btnAceptar);
        pnlBotones.add(btnCancelar);
        getContentPane().add(new JScrollPane(tblClaves), BorderLayout.CENTER);
        getContentPane().add(pnlBotones, BorderLayout.SOUTH);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(450, 300);
    }

    /**
     * Devuelve la fila seleccionada en la tabla y cierra la ayuda
     */
    private void elegir() {
        int fila = tblClaves.getSelectedRow();
        // With no row selected, Aceptar does nothing and the dialog stays open.
        if (fila >= 0) {
            // The cells hold the String[] rows from getClaves, so the casts hold.
            seleccion = new String[] {(String) tblClaves.getValueAt(fila, 0), (String) tblClaves.getValueAt(fila, 1)};
            dispose();
        }
    }

    /**
     * Muestra la ayuda de la tabla en la posición x, y de la pantalla
     * @return {clave, descripcion} de la fila elegida, null si se cierra sin elegir
     */
    public static String[] getSelection(Frame parent, boolean modal, OpusParameters params, String tabla, int x, int y) throws Exception {
        Object[][] filas;
        // The connection is closed before the dialog is shown, so no session stays open while the
        // user chooses.
        try (OpusBasicController controlador = new OpusBasicController(params)) {
            // The company is always "0001" here.
            filas = controlador.getClaves(tabla, "0001").toArray(new Object[0][]);
        }
        StandardHelp ayuda = new StandardHelp(parent, modal, tabla, filas);
        ayuda.setLocation(x, y);
        // When modal, this blocks until elegir or Cancelar disposes the dialog. When not modal, it
        // returns at once with seleccion still null.
        ayuda.setVisible(true);
        return ayuda.seleccion;
    }
}
