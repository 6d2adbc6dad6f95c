package opus.ui.components;

/**
 * Campo de artículo: sólo admite dígitos si los códigos de artículo son numéricos
 */
public class JOpusArticle extends JOpusText {

    private boolean articleNumeric;

    public void setArticleNumeric(boolean articleNumeric) {
        this.articleNumeric = articleNumeric;
    }

    @Override
    protected boolean admite(char c, String nuevo) {
        return (!articleNumeric || Character.isDigit(c)) && super.admite(c, nuevo);
    }
}
