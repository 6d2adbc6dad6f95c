package utiles;

/**
 * Utilidades de cadenas
 */
public class StrUtils {

    /**
     * @return la cadena s repetida n veces
     */
    public static String dupeString(String s, int n) {
        return s.repeat(n);
    }
}
