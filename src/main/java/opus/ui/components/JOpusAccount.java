package opus.ui.components;

/**
 * Campo de cuenta
 */
public class JOpusAccount extends JOpusText {
}
