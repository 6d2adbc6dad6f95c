package evraro;

import opus.domain.OpusParameters;
import opus.domain.ui.GenericForm;
import opus.domain.ui.GenericFormItem;

/**
 * Ejemplo: abre un GenericoUI con un campo de cada tipo sobre una base de datos H2 en memoria
 * creada con ejemplo.sql, y escribe los valores al cerrarlo
 */
public class Ejemplo {

    /**
     * Opens the modal dialog, then prints each item's label and value once it has closed.
     */
    public static void main(String[] args) throws Exception {
        GenericForm form = formulario();
        // The dialog is modal, so this returns only after it closes and the item values are final.
        new GenericoUI(null, true, parametros(), form);
        for (GenericFormItem item : form.getItems()) {
            System.out.println(item.getLabel() + "=" + item.getValue());
        }
        // Ends the JVM even though Swing threads may still be running.
        System.exit(0);
    }

    /**
     * @return parámetros con la conexión a la base de datos H2 en memoria del ejemplo
     */
    static OpusParameters parametros() {
        OpusParameters params = new OpusParameters();
        params.setLart(6);
        params.setArtNum(true);
        // DB_CLOSE_DELAY=-1 keeps the in-memory database after the last connection closes. INIT
        // runs ejemplo.sql when connecting.
        params.setUrl("jdbc:h2:mem:ejemplo;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:ejemplo.sql'");
        params.setUser("sa");
        params.setPassword("");
        return params;
    }

    /**
     * @return formulario con un campo de cada tipo, uno obligatorio, un rango y uno restrictivo
     */
    static GenericForm formulario() {
        GenericForm form = new GenericForm();
        form.setTitle("Listado de ventas");
        GenericFormItem desde = item(form, "1", "Cuenta desde", "C", 7, "4300001");
        desde.setAddDsc(true);
        // Per the tests, leaving this field with a key that is not in the table shows "Valor
        // inexistente" and clears both field and description.
        desde.setInputRest(true);
        desde.setTable("cuentas");
        GenericFormItem hasta = item(form, "2", "Cuenta hasta", "C", 7, "4300003");
        hasta.setAddDsc(true);
        hasta.setTable("cuentas");
        // Points at item "1": a value below "Cuenta desde" is warned as "Campo menor al inicial".
        hasta.setGreatThan("1");
        GenericFormItem almacen = item(form, "3", "Almacén", "N", 4, "1");
        almacen.setAddDsc(true);
        almacen.setTable("almacenes");
        almacen.setMask("0000");
        item(form, "4", "Importe mínimo", "N", 10, "125.5").setDecimales(2);
        // Per the tests, "!" makes the field required. Aceptar is refused while it is empty.
        item(form, "5", "Referencia", "T", 20, "").setRest("!");
        // The options are separated by "|" and shown as a combo. The value selects "Cerrada".
        item(form, "6", "Estado", "T", 10, "Cerrada").setRest("Abierta|Cerrada|Anulada");
        // The date is written as ddMMyyyy, and an empty date is written as "".
        item(form, "7", "Fecha", "F", 8, "01122026");
        GenericFormItem articulo = item(form, "8", "Artículo", "A", 6, "000123");
        articulo.setAddDsc(true);
        articulo.setTable("articulos");
        // "S" shows the box ticked. Unticked is written back as "N".
        item(form, "9", "Definitiva", "B", 1, "S");
        return form;
    }

    private static GenericFormItem item(GenericForm form, String idItem, String label, String type, int length, String value) {
        GenericFormItem item = new GenericFormItem();
        item.setIdItem(idItem);
        item.setLabel(label);
        item.setType(type);
        item.setLength(length);
        item.setValue(value);
        form.getItems().add(item);
        return item;
    }
}
