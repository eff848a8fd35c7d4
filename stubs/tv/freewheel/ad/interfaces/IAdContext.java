// Stand-in for FreeWheel's IAdContext: one ad request, its slots and its event listeners.
package tv.freewheel.ad.interfaces;

import android.app.Activity;

/**
 * Declares only a few of the methods FreeWheel's IAdContext has.
 */
public interface IAdContext {

    public IConstants getConstants();

    public void setProfile(String inPlayerProfile, String inProfile2, String inProfile3, String inProfile4);

    public void setSiteSection(String inSiteSectionId, int inNumber1, int inNumber2, int inNumber3, int inNumber4);

    public void addSiteSectionNonTemporalSlot(String inSlotName, String inAdUnit, int inWidth, int inHeight,
            String inOption, boolean inFlag, String inContentType1, String inContentType2);

    public void setActivity(Activity inActivity);

    public void addEventListener(String inEventName, IEventListener inListener);

    public void submitRequest(double inTimeoutSeconds);

    public ISlot getSlotByCustomId(String inCustomId);
}
