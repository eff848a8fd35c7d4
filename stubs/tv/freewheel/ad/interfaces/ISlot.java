// Stand-in for FreeWheel's ISlot: an ad slot with the view its ad plays in.
package tv.freewheel.ad.interfaces;

import android.view.View;

public interface ISlot {

    public View getBase();

    public void play();
}
