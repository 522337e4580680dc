/*
 * Unpacks a book package into a folder named by tag under the app's files directory, and removes
 * unpacked books again. UnZip streams the entries one by one, skipping names that start with _ or
 * contain /. and entries that would escape the folder. It writes files or creates directories,
 * then deletes the source zip. deleteFile removes the BOOK_ folder for an id by walking it
 * depth-first.
 */
package com.ixdarix.ixdarix.book.bookshelf.Core;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class BookZip {

	private Context mContext;
	/**
	 * Size in bytes of both the copy buffer and the BufferedOutputStream.
	 */
	private final int BUFFER = 2048;
	
	public BookZip(Context context){
		mContext = context;
	}

	public void deleteFile(String bookid){
		File deleteBookFile = new File(mContext.getFilesDir(),"BOOK_"+bookid);
		RecursiveDelete(deleteBookFile);
	}

	public File UnZip(File materialZipFile, String tag){
		File innerFile = null;

		try (ZipInputStream zin = new ZipInputStream(new FileInputStream(materialZipFile))) {
			// Canonical form with a trailing separator, so the containment test below cannot match
			// a sibling folder whose name merely begins with the tag.
			String bookDirPath = new File(mContext.getFilesDir(), tag).getCanonicalPath() + File.separator;

			ZipEntry entry = zin.getNextEntry();

			while(entry!= null){
				if(entry.getName().charAt(0) != '_' && !entry.getName().contains("/.")){
					File entryFile = new File(mContext.getFilesDir(),tag+"/"+entry.getName());

					// skip entries that would be written outside the book directory
					if(!entryFile.getCanonicalPath().startsWith(bookDirPath)){
						entry = zin.getNextEntry();
						continue;
					}
					innerFile = entryFile;

					// pre-cautions
					if (innerFile.exists())
						innerFile.delete();

					// If entry is file write file contents
					if(!entry.isDirectory()){
						// Any existing file at this path was deleted just above, so each entry is
						// written fresh. zin.read returns only the current entry's bytes and gives
						// -1 at its end.
						try (FileOutputStream out = new FileOutputStream(innerFile)) {
							BufferedOutputStream dest = new BufferedOutputStream(out,BUFFER);

							byte[] data = new byte[BUFFER];
							int count;

							while((count = zin.read(data, 0, BUFFER)) != -1){
								dest.write(data, 0, count);
							}

							dest.flush();
							dest.close();
						}
					}else{
						innerFile.mkdirs();
					}

					zin.closeEntry();
				}
				entry = zin.getNextEntry();
			}
			zin.close();
			// The source zip is deleted only after a full pass without IOException; on an error it
			// stays in place.
			clearCache(materialZipFile);
			// Returns the top-level folder of the last extracted entry, for example
			// tag/Book/pages/x.png and tag/Book/x.pdf give tag/Book, and tag/x.pdf gives tag; null
			// when no entry was extracted.
			if (innerFile == null)
				return null;
			String inner = innerFile.getCanonicalPath().substring(bookDirPath.length()) + (innerFile.isDirectory() ? File.separator : "");
			return new File(bookDirPath + inner.substring(0, inner.indexOf(File.separator) + 1));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void clearCache(File materialZipFile){
		
		if(materialZipFile.exists()){
			materialZipFile.delete();
		}
	}
	
	/** Recursively Delete File */
	private void RecursiveDelete(File file){
		// Children are deleted before their directory, since File.delete fails on a non-empty
		// directory.
		if( file.exists() ){ 
			File[] files = file.listFiles(); 
			for(int i=0; i<files.length; i++){ 
				if( files[i].isDirectory() ){ 
					RecursiveDelete(files[i]); 
				}else{ 
					files[i].delete(); 
				} 
			} 
		}
		file.delete(); 
	}
}
