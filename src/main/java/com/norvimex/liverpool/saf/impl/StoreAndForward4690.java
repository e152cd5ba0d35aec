/*
 * Keeps store-and-forward entries in two 4690 POSFile files. The index file holds one fixed
 * 52-byte metadata record per entry, at byte entry×52. The data file holds, for each entry, a
 * 52-byte copy of its metadata followed by its payload. openFiles must run before any read or
 * write: it feeds the index to loadIndex in chunks, deletes an index with nothing pending while
 * moving the base sequence past it, and then opens or recreates the data file. fileDataSave
 * appends at the superclass's next-data pointer, fileIndexSave and indexUpdate overwrite index
 * slots, and getData checks the stored metadata copy before it returns the payload.
 */
package com.norvimex.liverpool.saf.impl;

import com.ibm.OS4690.FlexosException;
import com.ibm.OS4690.InvalidParameterException;
import com.ibm.OS4690.POSFile;
import com.norvimex.liverpool.saf.AbstractStoreAndForward;
import com.norvimex.liverpool.saf.ExtFileNF;
import com.norvimex.liverpool.saf.StoredObjectMetaData;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

import org.apache.log4j.Logger;

public class StoreAndForward4690 extends AbstractStoreAndForward{
	private static final Logger logger = Logger.getLogger(StoreAndForward4690.class);
	private POSFile indexFile;
	private POSFile dataFile;

	
	public StoreAndForward4690(String filesPath) throws Exception{
		super(filesPath);
		
	}
	
	/**
	 * Returns true when the file is absent or delete completes without throwing; on false, callers
	 * reopen the existing file instead of starting fresh.
	 */
	boolean deleteFile(ExtFileNF file) {
		try {
			if(file.exists()) {
				file.delete();
			}
			return true;
		} catch(Exception e) {
			logger.warn(getLogTag() + "Error borrando archivo " +file.getAbsolutePath(), e);
			return false;
		}
	}

	
	protected void openFiles() throws Exception {
		logger.info(getLogTag() + "Inicializacion. Modo 4690 PATH=" + getFilesPath());
		ExtFileNF idx = new ExtFileNF(getFilesPath(), getIndexFileName());
		
		// Tratar el archivo INDICE 
		try {
			logger.info(getLogTag() + "Abre archivo INDICE: " + idx.getAbsolutePath());
			// Any failure other than the single FlexosException return code checked below aborts
			// initialization.
			indexFile = new POSFile(idx.getAbsolutePath(), "rw", 0);
		} catch(Exception e) {
			if(!(e instanceof FlexosException)) {
				logger.warn(getLogTag() + "Error Abriendo Archivo INDICE", e);
				throw new Exception("INDEX_FILE_OPEN_ERROR", e);
			}
			int rc = ((FlexosException)e).getReturnCode();
			// Only this return code is tolerated; it leaves indexFile null, so the create step
			// below builds an empty index.
			if (rc != -2145370096) {
				throw new Exception("INDEX_FILE_OPEN_ERROR_RC: " + Integer.toHexString(rc), e);
			}
			
			logger.info(getLogTag() + "Archivo Indice no Existe, se crea nuevo...");
			indexFile =null;
		}
		
		boolean pend = false;
		// Si el archivo INDICE existe, inicializar (recorrer), en busqueda de pendientes
		try {
			if(indexFile != null) {
				int size = indexFile.length();
				if(size > 0) {
					int ptr = 0;
					int readLen;
					// The index is read in chunks of at most 1000 records (52,000 bytes), so a
					// 120,000-byte index takes reads of 52,000, 52,000 and 16,000 bytes.
					int maxRead=StoredObjectMetaData.INDEX_RECLEN * 1000;
					int bytes;
					byte buff[] = new byte[maxRead];
					while(ptr < size) {
						readLen=size - ptr;
						if(readLen > maxRead) {
							readLen = maxRead;
						}
						bytes=indexFile.read(buff, ptr, 0, 1, readLen);
						// A short read aborts the whole initialization rather than loading a
						// partial chunk.
						if(bytes == readLen) {
							// The flag gathered so far is passed back in, so the result can
							// reflect every chunk read.
							pend=loadIndex(buff, pend, bytes);
						} else {
							logger.warn(getLogTag() + "Error leyendo Archivo INDICE");
							throw new Exception("INDEX_FILE_READ_ERROR");
						}
						ptr+=bytes;
					}
					String msg=getLogTag() + "INDICE Entradas:" + getNextIndex();
					if(!pend) {
						msg+=" No hay pendientes ";
					} else {
						msg+=" primer pendiente " + getFirstIndex();
					}
					logger.info(msg);
					
					// si todos estan procesados, ya incrementamos la secuencia para el siguiente archivo indice
					// y borramos este
					if(!pend && getNextIndex() > 0) {
						indexFile.closeFull();
						indexFile = null;
						if(deleteFile(idx)) {
							setBaseSeq(getBaseSeq() + getNextIndex());
							setNextIndex(0);
							setFirstIndex(0);
							getIndex().clear();
						} else {
							logger.info(getLogTag() + "Re-abre archivo INDICE: " + idx.getAbsolutePath());
							indexFile = new POSFile(idx.getAbsolutePath(), "rw", 0);
						}
					}
				}
			}
		} catch(Exception e) {
			// Every catch in this class adds the FlexosException return code in hex to both the
			// log line and the rethrown message.
			String rc="";
			if (e instanceof FlexosException) {
				rc=" RC: " + Integer.toHexString(((FlexosException)e).getReturnCode());
			}
			logger.warn(getLogTag() + "Error inicializando archivo Indice" + rc, e);
			throw new Exception("INDEX_FILE_INIT_ERROR" + rc, e);
		}
		
		
		
		// si el archivo INDEX no existe aun (primera carga o despues de cerrarlo en vacio)
		// crear archivo vacio
		try {
			// indexFile is null here either because no index existed or because a fully forwarded
			// index was just deleted.
			if(indexFile == null) {
				logger.info(getLogTag() + "Crea archivo INDICE vacio: " + idx.getAbsolutePath());
				indexFile = createPOSFile(idx.getAbsolutePath());
			}
		} catch(Exception e) {
			String rc="";
			if (e instanceof FlexosException) {
				rc=" RC: " + Integer.toHexString(((FlexosException)e).getReturnCode());
			}
			logger.warn(getLogTag() + "Error creando archivo Indice" + rc, e);
			throw new Exception("INDEX_FILE_CREATE_ERROR" + rc, e);
		}				

		// Tratar el archivo DATOS 
		ExtFileNF dat = new ExtFileNF(getFilesPath(), getDataFileName());
		try {
			// The data file is opened only when the index has records, and its length becomes the
			// next data pointer so new entries append after the old ones. A freshly created index
			// has length 0, so its data file is rebuilt below.
			if(indexFile.length() > 0) {
				logger.info(getLogTag() + "Abre archivo de DATOS: " + dat.getAbsolutePath());
				dataFile = new POSFile(dat.getAbsolutePath(), "rw", 0);
				setNextDataPtr(dataFile.length());
			}
		} catch(Exception e) {
			String rc="";
			if (e instanceof FlexosException) {
				rc=" RC: " + Integer.toHexString(((FlexosException)e).getReturnCode());
			}
			logger.warn(getLogTag() + "Error abriendo archivo Datos" + rc, e);
			throw new Exception("DATA_FILE_OPEN_ERROR" + rc, e);
		}
		
		try {
			if(dataFile == null) {
				logger.info(getLogTag() + "Crea archivo de DATOS vacio: " + dat.getAbsolutePath());
				// Old data is discarded and writing restarts at 0; if deletion fails, the existing
				// file is reopened and writing continues after its current length.
				if(deleteFile(dat)) {
					dataFile = createPOSFile(dat.getAbsolutePath());
					setNextDataPtr(0);
				} else {
					dataFile = new POSFile(dat.getAbsolutePath(), "rw", 0);
					setNextDataPtr(dataFile.length());
				}
			}
		} catch(Exception e) {
			String rc="";
			if (e instanceof FlexosException) {
				rc=" RC: " + Integer.toHexString(((FlexosException)e).getReturnCode());
			}
			logger.warn(getLogTag() + "Error creando archivo Datos" + rc, e);
			throw new Exception("DATA_FILE_CREATE_ERROR" + rc, e);
		}		
	}

	/**
	 * New index and data files are created through this hook, which a subclass overrides.
	 */
	protected POSFile createPOSFile(String file) throws FlexosException, InvalidParameterException{
		return (new POSFile(file, "rw", 0, 0, (short) 16, (byte) 2));
	}
	
	/**
	 * One retry after 300 ms; a second failure propagates to the caller. An interrupted sleep is
	 * logged and the retry still runs.
	 */
	private void writeDataFile(byte[] data, int pointer, short start, short flush, int length) throws FlexosException {	
		logger.debug("writeDataFile [" + pointer + "|" + start + "|" + flush + "|" + length + "] ");
		try {
			dataFile.write(data,pointer, start, flush, length);
		} catch(FlexosException e) {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e1) {
				logger.error(e1, e1);
			}
			logger.warn("RETRY - Error dataFile write [" + pointer + "|" + start + "|" + flush + "|" + length + "] " + e.getMessage());
			dataFile.write(data,pointer, start, flush, length);
		}
	}

	
	protected void fileDataSave(StoredObjectMetaData meta, Object data) throws Exception{
		try {
			byte[] rec=meta.serialize();
			// The header copy goes at the next data pointer and the payload right after it: with
			// the pointer at 1000, the header takes bytes 1000-1051 and the payload starts at
			// 1052. This method does not advance the pointer.
			writeDataFile(rec, getNextDataPtr(), (short) 0, (short) 0, StoredObjectMetaData.INDEX_RECLEN);
			// Types 2 and 3 arrive as byte arrays and type 1 as a String; the written length comes
			// from meta.getDataLength(), not from the data itself. getData later reads type 3
			// bytes back with ObjectInputStream.
			if(meta.getDataType() == 2 || meta.getDataType() == 3) {
				writeDataFile((byte[])data,getNextDataPtr() + StoredObjectMetaData.INDEX_RECLEN, (short) 0, (short) 1, meta.getDataLength());
			} else if(meta.getDataType() == 1){
				writeDataFile(((String)data).getBytes(),getNextDataPtr() + StoredObjectMetaData.INDEX_RECLEN, (short) 0, (short) 1, meta.getDataLength());				
			} else {
				logger.warn(getLogTag() + "Tipo de dato no soportado: " + meta.getDataType());
				throw new Exception("INVALID_DATA_TYPE");
			}
		} catch(Exception e) {
			String rc="";
			if (e instanceof FlexosException) {
				rc=" RC: " + Integer.toHexString(((FlexosException)e).getReturnCode());
			}
			logger.warn(getLogTag() + "Error grabando archivo Datos" + rc, e);
			throw new Exception("DATA_FILE_WRITE_ERROR" + rc, e);
		}
	}

	protected void fileIndexSave(StoredObjectMetaData meta, int idx) throws Exception{
		try {
			byte[] rec=meta.serialize();
			// Slot idx starts at byte idx×52; for example, slot 3 starts at byte 156.
			indexFile.write(rec,idx * StoredObjectMetaData.INDEX_RECLEN, 0, (short) 1, StoredObjectMetaData.INDEX_RECLEN);
		} catch(Exception e) {
			String rc="";
			if (e instanceof FlexosException) {
				rc=" RC: " + Integer.toHexString(((FlexosException)e).getReturnCode());
			}
			logger.warn(getLogTag() + "Error grabando archivo Indice" + rc, e);
			throw new Exception("INDEX_FILE_WRITE_ERROR" + rc, e);
		}		
	}
	
	protected void fileIndexSave(StoredObjectMetaData[] metas, int idx) throws Exception{
		try {
			// The records fill consecutive slots starting at idx: two metadata objects at idx 5
			// become one 104-byte write at byte 260.
			byte[] buff = new byte[metas.length * StoredObjectMetaData.INDEX_RECLEN];
			for(int i=0; i< metas.length; i++) {
				metas[i].serialize(buff, (i*StoredObjectMetaData.INDEX_RECLEN));
			}
			indexFile.write(buff,idx * StoredObjectMetaData.INDEX_RECLEN, 0, (short) 1, buff.length);
		} catch(Exception e) {
			String rc="";
			if (e instanceof FlexosException) {
				rc=" RC: " + Integer.toHexString(((FlexosException)e).getReturnCode());
			}
			logger.warn(getLogTag() + "Error grabando archivo Indice" + rc, e);
			throw new Exception("INDEX_FILE_WRITE_ERROR" + rc, e);
		}		
	}
	

	protected void indexUpdate(StoredObjectMetaData meta, int idx) throws Exception {
		try {
			byte[] rec=meta.serialize();
			// Writes at the same offset as fileIndexSave, replacing the record already in slot
			// idx.
			indexFile.write(rec,idx * StoredObjectMetaData.INDEX_RECLEN, 0, (short) 1, StoredObjectMetaData.INDEX_RECLEN);
		} catch(Exception e) {
			String rc="";
			if (e instanceof FlexosException) {
				rc=" RC: " + Integer.toHexString(((FlexosException)e).getReturnCode());
			}
			logger.warn(getLogTag() + "Error grabando archivo Indice" + rc, e);
			throw new Exception("INDEX_FILE_WRITE_ERROR" + rc, e);
		}		
	}


	private byte[] readDataFile(int dataOffset, short readType, short seekFrom, int readLen) throws Exception {
		
		logger.debug("readDataFile: " + "[" + dataOffset + "|" + readType + "|" + seekFrom + "|" + readLen + "]");
		byte[] data = new byte[readLen];			
		// A short read means the data file ended before the record did.
		if (dataFile.read(data, dataOffset, readType, seekFrom, readLen) != readLen) {
			throw new Exception("DATA_FILE_READ_ERROR");
		}
		
		return data;
	}

	
	protected Object getData(StoredObjectMetaData meta) throws Exception {
		try {
			int datalen=meta.getDataLength();
			int dataOffset = meta.getDataOffset();
			byte[] data = null;
			// Comparing the header copy's id and sequence with meta rejects an offset that points
			// at another entry, before any payload is read.
			byte[] ctrl = readDataFile(dataOffset, (short) 0, (short) 1, StoredObjectMetaData.INDEX_RECLEN);

			StoredObjectMetaData check = new StoredObjectMetaData();
			check.deserialize(ctrl, 0);
			if(!meta.getId().equals(check.getId()) || meta.getSequence() != check.getSequence()) {
				logger.warn(getLogTag() + "Busca=" + meta.getSequence() + "/" + meta.getId() + " ctrl=" + check.getSequence() + "/" + check.getId());
				throw new Exception("DATA_FILE_CTRL_ERROR");
			}
			data = readDataFile(dataOffset + StoredObjectMetaData.INDEX_RECLEN, (short) 0, (short) 1, datalen);
						
			// Type 2 is returned raw, type 1 as a String in the platform charset, and type 3 as a
			// Java-deserialized object.
			if(meta.getDataType() == 2) {
				return data;
			} else if(meta.getDataType() == 1) {
				return new String(data);
			} else if(meta.getDataType() == 3) {
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				ObjectInputStream ois = new ObjectInputStream(bais);
				Object obj=ois.readObject();
				ois.close();
				return obj;
			} else {
				logger.warn(getLogTag() + "Tipo de dato no soportado: " + meta.getDataType());
				throw new Exception("INVALID_DATA_TYPE");
			}
		} catch(Exception e) {
			// Inner errors, including DATA_FILE_CTRL_ERROR, are wrapped again as
			// DATA_FILE_READ_ERROR, with the original kept as the cause.
			String rc="";
			if (e instanceof FlexosException) {
				rc=" RC: " + Integer.toHexString(((FlexosException)e).getReturnCode());
			}
			logger.warn(getLogTag() + "Error leyendo archivo Datos" + rc, e);
			throw new Exception("DATA_FILE_READ_ERROR" + rc, e);
		}
		
	}

}
