package opus.domain.ui;

/**
 * Definición de un campo de un formulario genérico
 */
public class GenericFormItem {

    /**
     * Identificador del campo, un número en texto
     */
    private String idItem = "";
    private String label = "";
    /**
     * Tipo: C cuenta, N número, T texto, F fecha, A artículo, B casilla
     */
    private String type = "";
    private int length;
    private int decimales;
    private String value = "";
    private boolean enabled = true;
    /**
     * Muestra la descripción del valor y un botón de ayuda
     */
    private boolean addDsc;
    /**
     * "!" obligatorio; opciones separadas por | para un combo box
     */
    private String rest = "";
    /**
     * Tabla de claves y descripciones del campo
     */
    private String table = "";
    /**
     * Patrón DecimalFormat con el que se escribe la clave numérica
     */
    private String mask = "";
    /**
     * El valor tiene que existir en la tabla
     */
    private boolean inputRest;
    /**
     * idItem del inicio del rango del que este campo es el final
     */
    private String greatThan = "";

    public String getIdItem() {
        return idItem;
    }

    public void setIdItem(String idItem) {
        this.idItem = idItem;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getDecimales() {
        return decimales;
    }

    public void setDecimales(int decimales) {
        this.decimales = decimales;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getAddDsc() {
        return addDsc;
    }

    public void setAddDsc(boolean addDsc) {
        this.addDsc = addDsc;
    }

    public String getRest() {
        return rest;
    }

    public void setRest(String rest) {
        this.rest = rest;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public boolean getInputRest() {
        return inputRest;
    }

    public void setInputRest(boolean inputRest) {
        this.inputRest = inputRest;
    }

    public String getGreatThan() {
        return greatThan;
    }

    public void setGreatThan(String greatThan) {
        this.greatThan = greatThan;
    }
}
