package opus.domain.ui;

import java.util.ArrayList;

/**
 * Definición de un formulario genérico: título y lista de campos
 */
public class GenericForm {

    private String title = "";
    private ArrayList<GenericFormItem> items = new ArrayList<GenericFormItem>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<GenericFormItem> getItems() {
        return items;
    }
}
