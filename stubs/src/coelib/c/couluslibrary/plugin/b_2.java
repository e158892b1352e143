// Stand-in for an outside SDK known only by this name (coelib.c.couluslibrary.plugin.b_2), which is not
// served here: plain, only the members the app calls, each doing nothing.
package coelib.c.couluslibrary.plugin;

import android.content.Context;

public class b_2 {
    public b_2(Context context) {}

    public void f() {}

    public void a(Context context) {}
}
