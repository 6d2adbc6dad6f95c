package opus.ui.components;

import javax.swing.JComboBox;

import evraro.Restriction;

/**
 * Combo box con las opciones de un campo
 */
public class JOpusComboBox extends JComboBox<Restriction> {

    public JOpusComboBox(Restriction[] opciones) {
        super(opciones);
    }
}
