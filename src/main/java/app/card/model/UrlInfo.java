/*
 * Card info result extended with a URL, which Converter.toCertInfo fills from getUserPin.
 */
package app.card.model;

public class UrlInfo extends UserCardInfo {

    /**
     * 业务操作地址
     */
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
