/*
 * Lets a job's listener follow a file download; NetworkManager posts each change of the percent.
 */
package com.ixdarix.ixdarix.Network;

/**
 * A NetworkInterface that is also told the download progress (networkJob.progress, 0 to 100) of a
 * job saved to a file.
 */
public interface NetworkAdvInferface extends NetworkInterface {

	public void didProgressNetworkJob(NetworkJob networkJob);
}
