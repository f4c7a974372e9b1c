package app.api.dto;

import lombok.Data;

/**
 * A decoded code in JSON form: the activation code or the signing job it carries.
 */
@Data
public class ActivationWrapper {
    private String activeCode;
    private String signData;
}
