package app.sign.model;

import java.util.List;

import lombok.Data;

/**
 * The app's signing policy as kept in ConfigStore under APP_POLICY: the same JSON form the server
 * sends as "policy".
 */
@Data
public class AppPolicy {
    private List<PolicyItem> policy;

    /** The tasks' other names for the entries. */
    public List<PolicyItem> getItems() {
        return policy;
    }

    public void setItems(List<PolicyItem> items) {
        this.policy = items;
    }

    public List<PolicyItem> getPolicies() {
        return policy;
    }

    public void setPolicies(List<PolicyItem> policies) {
        this.policy = policies;
    }
}
