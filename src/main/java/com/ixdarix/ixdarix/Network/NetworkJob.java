/*
 * The caller fills the request fields and hands the job to NetworkManager, which fills receiveData
 * and progress. The same object comes back in the callbacks, so tag and the request fields tell
 * jobs apart.
 */
package com.ixdarix.ixdarix.Network;

import java.io.File;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * One request for NetworkManager and, once it has run, its result.
 */
public class NetworkJob {

	/** Told the outcome on the main thread. */
	public NetworkInterface networkInterface;
	public String url;
	/** Sent as a form body when requestMethod is 1. */
	public List<NameValuePair> postParams;
	/** 0 GET, 1 POST. */
	public int requestMethod;
	/** Set by the caller to tell its jobs apart. */
	public Object tag;

	/** The reply body; empty when it was saved to saveFile. */
	public byte[] receiveData;
	/** When set, the body is written to saveFile instead of receiveData. */
	public boolean isSaveFile;
	/**
	 * Must be set when isSaveFile is true; it is opened for writing, which replaces any earlier
	 * content.
	 */
	public File saveFile;
	/** Percent of the body saved so far. */
	public int progress;
	/** The folder a saved package was unpacked into, set by the caller. */
	public File unzipFile;
}
