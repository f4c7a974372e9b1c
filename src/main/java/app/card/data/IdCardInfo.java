package app.card.data;

import lombok.Data;

/**
 * A person's ID card as the identity pages send and show it.
 */
@Data
public class IdCardInfo {
    private String name;
    private String idCardNumber;
    private String idCardPeriod;
}
