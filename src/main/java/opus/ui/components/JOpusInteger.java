package opus.ui.components;

/**
 * Campo de número entero: sólo admite dígitos
 */
public class JOpusInteger extends JOpusText {

    @Override
    protected boolean admite(char c, String nuevo) {
        return Character.isDigit(c) && super.admite(c, nuevo);
    }
}
