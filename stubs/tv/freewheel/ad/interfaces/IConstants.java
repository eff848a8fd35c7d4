// Stand-in for FreeWheel's IConstants: the names of ad context events.
package tv.freewheel.ad.interfaces;

public interface IConstants {

    public String EVENT_REQUEST_COMPLETE();
}
