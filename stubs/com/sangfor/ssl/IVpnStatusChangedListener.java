// Stand-in for the Sangfor SSL-VPN SDK (com.sangfor.ssl): see IConstants.
package com.sangfor.ssl;

public interface IVpnStatusChangedListener {
    void onVpnStatusChanged(IConstants.VPNStatus status, int reason);
}
