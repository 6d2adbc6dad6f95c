package opus.ui.components;

import java.awt.event.KeyEvent;

import javax.swing.JFormattedTextField;

import opus.domain.ui.GenericFormItem;

/**
 * Campo de texto de un formulario, con longitud máxima y campo de descripción
 */
public class JOpusText extends JFormattedTextField implements ITextFieldOpus, IMetadataInf {

    private GenericFormItem formItem;
    private JOpusText relatedDescription;
    /**
     * Número máximo de caracteres que se pueden teclear, 0 sin límite
     */
    private int maxCharacters;

    public void setMaxCharacters(int maxCharacters) {
        this.maxCharacters = maxCharacters;
    }

    public GenericFormItem getFormItem() {
        return formItem;
    }

    public void setFormItem(GenericFormItem formItem) {
        this.formItem = formItem;
    }

    public JOpusText getRelatedDescription() {
        return relatedDescription;
    }

    public void setRelatedDescription(JOpusText relatedDescription) {
        this.relatedDescription = relatedDescription;
    }

    /**
     * Descarta la tecla que dejaría en el campo un texto que no admite
     */
    @Override
    protected void processKeyEvent(KeyEvent e) {
        char c = e.getKeyChar();
        if (e.getID() == KeyEvent.KEY_TYPED && !Character.isISOControl(c)) {
            String texto = getText();
            if (!admite(c, texto.substring(0, getSelectionStart()) + c + texto.substring(getSelectionEnd()))) {
                e.consume();
                return;
            }
        }
        super.processKeyEvent(e);
    }

    /**
     * @param c carácter tecleado
     * @param nuevo texto que quedaría en el campo
     * @return true si el campo admite el carácter
     */
    protected boolean admite(char c, String nuevo) {
        return maxCharacters == 0 || nuevo.length() <= maxCharacters;
    }
}
