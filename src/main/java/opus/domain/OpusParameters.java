package opus.domain;

/**
 * Parametros del sistema: longitud y tipo de los artículos y conexión a la base de datos
 */
public class OpusParameters {

    /**
     * Longitud del código de artículo
     */
    private int lart;
    /**
     * Los códigos de artículo son numéricos
     */
    private boolean artNum;
    private String url;
    private String user;
    private String password;

    public int getLart() {
        return lart;
    }

    public void setLart(int lart) {
        this.lart = lart;
    }

    public boolean isArtNum() {
        return artNum;
    }

    public void setArtNum(boolean artNum) {
        this.artNum = artNum;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
