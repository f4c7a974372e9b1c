package app.api.dto;

import app.sign.model.PolicyItem;

import java.util.List;

import lombok.Data;

/**
 * The "policy" text of a register or login answer, parsed: the entries of the app's signing policy.
 */
@Data
public class PolicyResponse {
    private List<PolicyItem> policy;

    /** SignRunnable's name for the entries. */
    public List<PolicyItem> getPolicies() {
        return policy;
    }
}
