package app.model.entity;

import lombok.Data;

/**
 * The person a device is activated for.
 */
@Data
public class UserInfo {
    private String name;
    private String cardNumber;
    private String cardType;
}
