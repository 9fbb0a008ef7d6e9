// Stand-in for Espressif's Esptouch library, which is not served: see EsptouchTask.
package com.espressif.iot.esptouch;

public interface IEsptouchListener {
    void onEsptouchResultAdded(IEsptouchResult result);
}
