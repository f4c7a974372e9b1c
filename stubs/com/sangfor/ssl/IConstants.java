// Stand-in for the Sangfor SSL-VPN SDK (com.sangfor.ssl, a vendor SDK served by no registry): the VPN is an
// outside service, so the stand-in only lets the code run (a login reports success, see SangforAuthManager).
package com.sangfor.ssl;

public interface IConstants {
    enum VPNMode { L3VPN, EASYAPP }

    enum VPNStatus { VPNONLINE, VPNOFFLINE }
}
