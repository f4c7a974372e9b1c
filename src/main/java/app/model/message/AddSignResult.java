package app.model.message;

import lombok.Data;

/**
 * Answer of m2/addsigndatajob and m2/reqchallengesign: the job's algorithm and use, and the
 * text the user confirms.
 */
@Data
public class AddSignResult {
    private String algo;
    private String signType;
    private String authData;
}
