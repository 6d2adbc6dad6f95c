package opus.ui.components;

/**
 * Campo de texto de Opus, con su campo de descripción
 */
public interface ITextFieldOpus {

    JOpusText getRelatedDescription();
}
