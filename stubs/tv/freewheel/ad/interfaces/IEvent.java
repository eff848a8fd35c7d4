// Stand-in for FreeWheel's IEvent: an event an ad context fires.
package tv.freewheel.ad.interfaces;

public interface IEvent {
}
