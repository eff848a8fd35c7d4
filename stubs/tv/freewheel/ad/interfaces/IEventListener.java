// Stand-in for FreeWheel's IEventListener: is told of an ad context's events.
package tv.freewheel.ad.interfaces;

public interface IEventListener {

    public void run(IEvent inEvent);
}
