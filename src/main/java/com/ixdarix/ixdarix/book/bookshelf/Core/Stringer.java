/*
 * Wraps one reusable StringBuilder; newBuilder empties it and returns that same object, so earlier
 * references see the cleared content.
 */
package com.ixdarix.ixdarix.book.bookshelf.Core;

public class Stringer {
	
	private StringBuilder builder;

	public Stringer() {
		builder = new StringBuilder();
	}

	public Stringer(String val) {
		builder = new StringBuilder(val);
	}
	
	public StringBuilder newBuilder(){
		builder.setLength(0);
		return builder;
	}
	public StringBuilder getBuilder(){
		
		return builder;
	}
}
