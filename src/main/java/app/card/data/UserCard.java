package app.card.data;

import lombok.Data;

/**
 * A person who activates this device, as the old-user page sends it: name and ID number.
 */
@Data
public class UserCard {
    private String name;
    private String cardNumber;
}
