package app.card.model;

/**
 * Common base of every result. setResultCode writes the private field named code.
 */
public class OperationResult {

    /**
     * 操作结果码
     */
    private String code;
    /**
     * 业务操作描述
     */
    private String message;


    public void setResultCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
