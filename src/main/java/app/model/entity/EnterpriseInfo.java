package app.model.entity;

import lombok.Data;

/**
 * The organisation a device is activated for.
 */
@Data
public class EnterpriseInfo {
    private String orgId;
}
