/*
 * For each addJob, NetworkManager calls exactly one of these two, once, after the job ends.
 */
package com.ixdarix.ixdarix.Network;

/**
 * Receives the outcome of a NetworkJob on the main thread: didCompleteNetworkJob after a 200 reply
 * (the body is in receiveData), didFailNetworkJob on any error or other status.
 */
public interface NetworkInterface {

	public void didCompleteNetworkJob(NetworkJob networkJob);

	public void didFailNetworkJob(NetworkJob networkJob);
}
