/*
 * Carries an authorization code with its certificate provider ID; instances come from the Lombok
 * builder.
 */
package com.elviro.annetconsultation.bean.szlh.ca;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class AuthCodeData {

    private String code;
    private String msspId; //云证书服务机构ID
}
