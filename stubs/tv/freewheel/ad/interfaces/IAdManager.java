// Stand-in for FreeWheel's IAdManager: the ad server settings and the ad contexts made with them.
package tv.freewheel.ad.interfaces;

public interface IAdManager {

    public void setServer(String inServerUrl);

    public void setNetwork(int inNetworkId);

    public IAdContext newContext();
}
