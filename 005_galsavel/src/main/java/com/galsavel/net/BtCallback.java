/*
 * Receives accepted incoming links and the outcome of remote service searches.
 */
package com.galsavel.net;

import com.galsavel.ServiceInfo;

public interface BtCallback
{

    public abstract void onConnection(PacketLink connection);

    public abstract void onServicesFound(ServiceInfo aaServiceDesc[]);
}
