/*
 * Date chooser for a form field, holding that field's definition so code working through
 * IMetadataInf can reach it.
 */
package opus.ui.components;

import com.toedter.calendar.JDateChooser;

import opus.domain.ui.GenericFormItem;

/**
 * Campo de fecha de un formulario
 */
public class JOpusCalendar extends JDateChooser implements IMetadataInf {

    private GenericFormItem formItem;

    public GenericFormItem getFormItem() {
        return formItem;
    }

    public void setFormItem(GenericFormItem formItem) {
        this.formItem = formItem;
    }
}
