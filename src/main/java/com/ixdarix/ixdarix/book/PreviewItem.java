/*
 * Declares an empty public class with no fields or methods.
 */
package com.ixdarix.ixdarix.book;

public class PreviewItem{
}
