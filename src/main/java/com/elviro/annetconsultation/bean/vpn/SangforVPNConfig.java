package com.elviro.annetconsultation.bean.vpn;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The address (ip and port, or a whole vpnUrl) and account of a hospital's SSL VPN.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SangforVPNConfig {
    private String ip;
    private String port;
    private String vpnUrl;
    private String userName;
    private String password;
}
