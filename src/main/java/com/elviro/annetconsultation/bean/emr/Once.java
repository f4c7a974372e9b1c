/*
 * Only getters and setters are generated, so equals and hashCode stay identity-based, unlike the
 * @Data classes.
 */
package com.elviro.annetconsultation.bean.emr;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Once {
    private String happentime;
    private String title;
    private String Text;
}
