package opus.ui.components;

import java.text.DecimalFormatSymbols;

/**
 * Campo de número decimal: dígitos y un separador decimal con un máximo de decimales
 */
public class JOpusDecimal extends JOpusText {

    private int maxDecim;
    /**
     * The separator comes from the default locale, so typed input must use that character.
     */
    private char separador = DecimalFormatSymbols.getInstance().getDecimalSeparator();

    public void setMaxDecim(int maxDecim) {
        this.maxDecim = maxDecim;
    }

    /**
     * Conserva el texto que tenía el campo al cambiar de formateador
     */
    @Override
    public void setFormatterFactory(AbstractFormatterFactory fabrica) {
        String texto = getText();
        super.setFormatterFactory(fabrica);
        setText(texto);
    }

    @Override
    protected boolean admite(char c, String nuevo) {
        // Accepts only digits or the separator, at most one separator, and at most maxDecim digits
        // after it. With 2: "12.34" passes and "12.345" fails. With 0, "12." still passes.
        int sep = nuevo.indexOf(separador);
        return (Character.isDigit(c) || c == separador) && sep == nuevo.lastIndexOf(separador)
                && (sep < 0 || nuevo.length() - sep - 1 <= maxDecim) && super.admite(c, nuevo);
    }
}
