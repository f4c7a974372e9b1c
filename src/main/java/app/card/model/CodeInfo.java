/*
 * Adds an activation code kept apart from the inherited result code, so getCode and getResultCode
 * read different fields.
 */
package app.card.model;

public class CodeInfo extends OperationResult{
    /**
     * 激活码
     */
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
