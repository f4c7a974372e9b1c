/*
 * Result that adds a token string, which Converter.toUserInfo fills from the user state.
 */
package app.card.model;

public class TokenInfo extends OperationResult{
    /**
     * 返回的用户标识
     */
    private String token ;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
