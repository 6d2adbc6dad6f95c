package opus.ui.components;

import javax.swing.JButton;

/**
 * Botón que guarda el identificador del campo al que pertenece
 */
public class JOpusButton extends JButton {

    private int metadataId;

    public int getMetadataId() {
        return metadataId;
    }

    public void setMetadataId(int metadataId) {
        this.metadataId = metadataId;
    }
}
