package opus.ui.components;

import javax.swing.JCheckBox;

import opus.domain.ui.GenericFormItem;

/**
 * Casilla de un formulario: marcada si el valor del campo es S
 */
public class JOpusCheckBox extends JCheckBox implements IMetadataInf {

    private GenericFormItem formItem;

    public GenericFormItem getFormItem() {
        return formItem;
    }

    public void setFormItem(GenericFormItem formItem) {
        this.formItem = formItem;
        setSelected(formItem.getValue().equals("S"));
    }
}
