/*
 * Compresses and decompresses zip data between files and byte arrays, and wraps every failure in
 * FileException. The compressing methods write exactly one entry, named after the source file or
 * the given name. The decompressing methods walk every entry and append all of their bytes, in
 * order, to one output, so a multi-entry archive comes out concatenated. Streams over files are
 * closed on success and again in finally, where close() ignores null and close errors.
 */
package com.norvimex.liverpool.util;

import com.norvimex.liverpool.files.FileException;
import com.norvimex.liverpool.files.IFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileUtil {
	
	/**
	 * Size of the copy buffer and of the input buffers; each read asks for at most this many
	 * bytes.
	 */
	protected static final int BUFFER_SIZE = 8192;

	/** Comprime un archivo y lo guarda en el archivo destino image */
	public static void zipFile(File original, File image) throws FileException {
		FileInputStream origin = null;
		FileOutputStream dest = null;
		try {
			origin = new FileInputStream(original);
			BufferedInputStream origin_buff = new BufferedInputStream(origin, BUFFER_SIZE);

			int count; 
			byte data[] = new byte[BUFFER_SIZE];

			ZipEntry entry = new ZipEntry(original.getName());

			dest = new FileOutputStream(image);
			BufferedOutputStream dest_buff = new BufferedOutputStream(dest);
			ZipOutputStream out = new ZipOutputStream(dest_buff);

			out.putNextEntry(entry);
			// read returns -1 at the end of input and may return fewer than BUFFER_SIZE bytes, so
			// each pass writes only the first count bytes of data.
			while ((count = origin_buff.read(data, 0, BUFFER_SIZE)) != -1)
				out.write(data, 0, count);

			origin_buff.close();
			// Closing the zip stream finishes the entry and the archive, then closes dest_buff and
			// dest; skipping it could leave data in the buffers and the archive unfinished.
			out.close();
		} catch (Exception e) {
			throw new FileException(e);
		} finally {
			close(origin);
			close(dest);
		}
	}

	/** Comprime un archivo y devuelve los bytes comprimidos */
	public static byte[] zipFile(File original) throws FileException {
		FileInputStream origin = null;
		try {

			origin = new FileInputStream(original);
			BufferedInputStream origin_buff = new BufferedInputStream(origin, BUFFER_SIZE);

			int count;
			byte data[] = new byte[BUFFER_SIZE];

			ZipEntry entry = new ZipEntry(original.getName());

			ByteArrayOutputStream dest = new ByteArrayOutputStream();
			ZipOutputStream out = new ZipOutputStream(dest);

			out.putNextEntry(entry);
			while ((count = origin_buff.read(data, 0, BUFFER_SIZE)) != -1)
				out.write(data, 0, count);

			origin_buff.close();
			out.close();

			// This is taken only after out.close(), so the returned bytes hold the finished
			// archive; the ByteArrayOutputStream needs no closing.
			return dest.toByteArray();
		} catch (Exception e) {
			throw new FileException(e);
		} finally {
			close(origin);
		}
	}

	/** Comprime un arreglo de bytes y devuelve los bytes comprimidos */
	public static byte[] zipFile(byte[] data, String name) throws FileException {
		try {
			ByteArrayOutputStream dest = new ByteArrayOutputStream();
			ZipOutputStream out = new ZipOutputStream(dest);

			ZipEntry entry = new ZipEntry(name);
			entry.setSize(data.length);

			out.putNextEntry(entry);
			out.write(data);
			out.closeEntry();
			out.close();

			return dest.toByteArray();
		} catch (Exception e) {
			throw new FileException(e);
		}
	}
	
	/** Descomprime un archivo en un destino */
	public static void unzipFile(File image, File destination) throws FileException {
		FileInputStream origin = null;
		ZipInputStream zin = null;
 		FileOutputStream dest = null;

 		try {
			origin = new FileInputStream(image); 	
			zin = new ZipInputStream(origin); 	
			byte readBlockData[] = new byte[BUFFER_SIZE];
			int count;

			// The destination is created or truncated before any entry is read, so an archive with
			// no entries leaves an empty file, and a failure partway through leaves a partial one.
			dest = new FileOutputStream(destination); 	

			// todas las entradas del zip se escriben en el mismo destino
			while( zin.getNextEntry()!=null ) { 	
				// read returns -1 at the end of the current entry, not of the archive;
				// getNextEntry then moves on to the next entry.
				while((count = zin.read(readBlockData,0,BUFFER_SIZE)) != -1) {
					dest.write(readBlockData, 0, count); 	
				}
			} 	
 		} catch(Exception e) {
 			throw new FileException("Error descomprimiendo archivo: "+e, e);
 		} finally {
 			// Streams close in reverse order of opening; an IOException here is thrown as a new
 			// FileException, which replaces any exception already leaving the try block.
 			try {
	 			if(dest!=null)
	 				dest.close();
	 			if(zin!=null)
	 				zin.close();
	 			if(origin!=null)
	 				origin.close();
			} catch (IOException e) {
				throw new FileException("Error close descomprimiendo archivo: "+e, e);
			}	
 		}
	}

	public static void unzipFile(IFile image, IFile destination) throws FileException {
		File fileImage = image.getFile();
		File fileDest = destination.getFile();

		// Both IFile objects must expose a java.io.File; if either getFile() returns null, nothing
		// is read or written and FileException is thrown.
		if(fileImage != null && fileDest != null)
			unzipFile(fileImage, fileDest);
		else 
			throw new FileException("unzipFile IFile debe ser de tipo EXT_FILE");
	}
	
	/**
	 * Descomprime un archivo y devuelve los bytes como arreglo de bytes 
	 * descomprimidos
	 */
	public static byte[] unzipFile(File image) throws FileException {
		FileInputStream origin = null;
		try {
			origin = new FileInputStream(image); 	
			ZipInputStream zin = new ZipInputStream(origin); 	

			byte readBlockData[] = new byte[BUFFER_SIZE];
			int count;

			BufferedOutputStream dest;
			ByteArrayOutputStream baous = new ByteArrayOutputStream();

			while(zin.getNextEntry()!=null) { 	
				// A new buffer wraps the same baous for each entry; closing it at the end of the
				// entry flushes into baous, and closing a ByteArrayOutputStream has no effect, so
				// baous keeps collecting later entries.
				dest = new BufferedOutputStream(baous); 	

				while((count = zin.read(readBlockData,0,BUFFER_SIZE))!=-1) 	
					dest.write(readBlockData, 0, count); 	

				dest.close(); 	
			}

			zin.close(); 	
			// The result holds every entry's bytes back to back; an archive with no entries yields
			// an empty array.
			return baous.toByteArray();
		} catch (Exception e) {
			throw new FileException(e);
		} finally {
			close(origin);
		}
	}

	/**
	 * Descomprime bImage y devuelve los bytes como arreglo de bytes 
	 * descomprimidos
	 */
	public static byte[] unzipFile(byte[] bImage) throws FileException {
		try {

			ByteArrayInputStream bais = new ByteArrayInputStream(bImage);
			BufferedInputStream bis = new BufferedInputStream(bais);
			ZipInputStream zin = new ZipInputStream(bis);

			byte readBlockData[] = new byte[BUFFER_SIZE];
			int count;

			BufferedOutputStream dest;
			ByteArrayOutputStream baous = new ByteArrayOutputStream();

			// Each entry is flushed into one shared baous, as in the File overload; a two-entry
			// archive of 3 and 5 bytes returns 8 bytes.
			while(zin.getNextEntry()!=null) { 	
				dest = new BufferedOutputStream(baous); 	

				while((count = zin.read(readBlockData,0,BUFFER_SIZE))!=-1) 	
					dest.write(readBlockData, 0, count); 	

				dest.close(); 	
			}

			zin.close(); 	
			return baous.toByteArray();

		} catch (Exception e) {
			throw new FileException(e);
		}
	}
	
	/**
	 * Descomprime el array de bytes bImage y lo guarda en el destino destination
	 */
	public static void unzipFile(byte[] bImage, File destination) throws FileException {
		FileOutputStream dest = null;
		try {

			ByteArrayInputStream bais = new ByteArrayInputStream(bImage);
			BufferedInputStream bis = new BufferedInputStream(bais);
			ZipInputStream zin = new ZipInputStream(bis);

			byte readBlockData[] = new byte[BUFFER_SIZE];
			int count;

			// The file is created before the loop, so it exists, possibly empty, even when bImage
			// holds no entries.
			dest = new FileOutputStream(destination); 	

			while(zin.getNextEntry() != null) { 	
				while((count = zin.read(readBlockData,0,BUFFER_SIZE)) != -1) 	
					dest.write(readBlockData, 0, count); 	
			}

			zin.close();
			dest.close(); 	

		} catch (Exception e) {
			throw new FileException(e);
		} finally {
			close(dest);
		}
	}

	/**
	 * Cierra un stream que un error dejo abierto; cerrarlo de nuevo no hace nada, y una falla al
	 * cerrar no oculta la excepcion original.
	 */
	private static void close(Closeable stream) {
		try {
			if (stream != null)
				stream.close();
		} catch (IOException e) {
		}
	}
}
