/*
 * A tracker that contacts nothing and returns false, so its tasks report no error and no records.
 */
package mx.melrelin.multitrack.trackers;

import android.content.Context;

public class TNT extends Track {
    public TNT(Context context,int total,mx.melrelin.multitrack.data.model.Package packageCheck,Callbacks callbacks){
        super(context, total, packageCheck, callbacks);
    }

    @Override
    boolean getPackageInformation() {
        return false;
    }
}
