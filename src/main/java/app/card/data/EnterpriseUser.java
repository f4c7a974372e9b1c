package app.card.data;

import lombok.Data;

/**
 * A person who activates this device for an organisation: name, ID number and the
 * organisation's id.
 */
@Data
public class EnterpriseUser {
    private String name;
    private String cardNumber;
    private String org;
}
