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

    public String getResultCode() {
        return code;
    }

    public String getResultMessage() {
        return message;
    }

    /** SignetCore's and BeijingCAEngine's names for the code and message. */
    public String getErrCode() {
        return code;
    }

    public String getErrMsg() {
        return message;
    }

    /** SignetCore's name for setResultCode. */
    public void setErrCode(String code) {
        setResultCode(code);
    }

    /** SignetCore's name for setMessage. */
    public void setErrMsg(String message) {
        setMessage(message);
    }
}
