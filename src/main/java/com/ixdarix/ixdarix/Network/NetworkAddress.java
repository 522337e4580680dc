/*
 * Holds the fixed addresses the app talks to. The content and store addresses are the base plus a
 * relative path, built once when the class is first used; the site and social addresses stand
 * apart from the base.
 */
package com.ixdarix.ixdarix.Network;

/**
 * Addresses of the content server, all under one base address. The system property
 * "ixdarix.server" replaces the base (it must end with "/"); it is read once, when this class is
 * first used.
 */
public class NetworkAddress {

	/**
	 * Read during class initialization, so changing the property later moves none of the addresses
	 * below.
	 */
	public static final String SERVER = System.getProperty("ixdarix.server", "http://www.ixdarix.example/");

	/**
	 * Each path is joined without a slash, which is why the base must end with one; without it the
	 * host and path would run together.
	 */
	public static final String INFORMATION = SERVER + "information";
	public static final String RAIN = SERVER + "rain";
	public static final String WATER = SERVER + "water";
	public static final String GLOBAL_THRANGU = SERVER + "global";

	/**
	 * Bookstore requests all live under "store/" on the same base.
	 */
	public static final String ADBANNER = SERVER + "store/adbanner";
	public static final String REGISTER_LINK = SERVER + "store/register";
	public static final String RANKING_LINK = SERVER + "store/ranking";
	public static final String CATEGORY_LIST_LINK = SERVER + "store/category";
	public static final String BOOKLIST_LINK = SERVER + "store/booklist";
	public static final String RECOMMEND_LINK = SERVER + "store/recommend";
	public static final String GET_RATING_LINK = SERVER + "store/getrating";
	public static final String RATING_LINK = SERVER + "store/rating";
	public static final String DOWNLOAD_LINK = SERVER + "store/download";

	/** Sent as "u" and "p" with every bookstore request. */
	public static final String DOWNLOAD_USERNAME = "ixdarixapp";
	public static final String DOWNLOAD_PASSWORD = "bookstore";

	/**
	 * Fixed addresses, not built from SERVER, so the property does not move them.
	 */
	public static final String HOME_Website = "http://www.sample-org.example/";
	public static final String Website = "http://www.contact.example/";
	public static final String Facebook = "http://www.facebook.example/ixdarix";
	public static final String Twitter = "http://twitter.example/ixdarix";
	public static final String YOUTUBE_CHANNEL = "http://www.youtube.example/ixdarix";
}
