package evraro;

/**
 * Opción de un combo box, tomada de las restricciones de un campo
 */
public class Restriction {

    private String texto;

    public Restriction(String texto) {
        this.texto = texto;
    }

    @Override
    public String toString() {
        return texto;
    }
}
