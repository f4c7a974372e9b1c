/*
 * Adds a card number and user name to the inherited result; Converter fills the number from the
 * user certificate and the name from the first sign-data item, when one exists.
 */
package app.card.model;

public class UserCardInfo extends OperationResult{
    /**
     * 业务操作卡号
     */
    private String cardNumber;

    /**
     * 业务操作姓名
     */
    private String userName;


    public String getCardNumber() {
        return cardNumber;
    }

    public String getUserName() {
        return userName;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void onMessage(String message) {
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

}
