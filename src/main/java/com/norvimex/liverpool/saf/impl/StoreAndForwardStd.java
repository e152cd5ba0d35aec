package com.norvimex.liverpool.saf.impl;

import com.norvimex.liverpool.saf.AbstractStoreAndForward;
import com.norvimex.liverpool.saf.StoredObjectMetaData;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.RandomAccessFile;

import org.apache.log4j.Logger;

/**
 * 
 * Clase que implementa el manejo de grabación/recuperación de datos en archivos multiplataforma (StoreAndForwardI).
 *         <p/>
 *         Esta clase implementa los métodos abstractos necesarios para leer/grabar datos en archivos
 *         estándar.
 */
public class StoreAndForwardStd extends AbstractStoreAndForward {

	/** Logger */
	private static final Logger logger = Logger.getLogger(StoreAndForwardStd.class);

	/**
	 * Both files stay open from openFiles onward; every save and read below seeks on them and
	 * assumes openFiles has run.
	 */
	private RandomAccessFile indexFile;
	private RandomAccessFile dataFile;

	/**
	 * Constructor
	 * 
	 * @param filesPath path donde guardar los archivos.
	 * @throws Exception
	 */
	public StoreAndForwardStd(String filesPath) throws Exception {
		super(filesPath);
	}

	/**
	 * Abre archivo índice y archivo de datos.
	 * 
	 * @throws Exception
	 */
	protected void openFiles() throws Exception {
		logger.info(getLogTag() + "Inicializacion. Modo Standard PATH=" + getFilesPath());

		// Stays false when the index file is empty, so the data file is truncated below whenever
		// no index entries exist.
		boolean isPendings = false;

		try {
			// abre o crea el archivo índice
			File file = new File(getFilesPath(), getIndexFileName());
			logger.info(getLogTag() + "Abre archivo INDICE:" + file.getAbsolutePath());
			indexFile = new RandomAccessFile(file, "rw");
		} catch (Exception ex) {
			logger.warn(getLogTag() + "Error Abriendo Archivo INDICE", ex);
			throw new Exception("INDEX_FILE_OPEN_ERROR", ex);
		}

		try {
			String msg;

			// carga archivo índice en memoria
			int fileSize = (int) indexFile.length();
			if (fileSize > 0) {
				// lee archivo indice
				// al leer carga el indice
				int d = 0;
				byte[] buff;
				// Reading in chunks that are multiples of 52 keeps each buffer aligned to whole
				// index records, so loadIndex never gets a split record.
				int maxRead = StoredObjectMetaData.INDEX_RECLEN * 1000; // 1000 registros de 52 bytes

				while (d < fileSize) {
					if (fileSize - d > maxRead)
						buff = new byte[maxRead];
					else
						buff = new byte[fileSize - d];

					int rc = indexFile.read(buff);
					// A short read means the file changed or ended early; startup stops instead of
					// loading a partial index.
					if (rc != buff.length) {
						logger.warn(getLogTag() + "Error leyendo Archivo INDICE");
						throw new Exception("INDEX_FILE_READ_ERROR");
					}

					// The pending flag is threaded through each call so one pending record in any
					// chunk keeps it true.
					isPendings = loadIndex(buff, isPendings, buff.length);
					d += buff.length;
				}
				msg = getLogTag() + "INDICE Entradas:" + Integer.toString(getNextIndex());
				if (isPendings == false) {
					msg = msg + " No hay pendientes ";
				} else {
					msg = msg + " primer pendiente " + Integer.toString(getFirstIndex());
				}
				logger.info(msg);
				// When everything was already forwarded, both files are reset so they don't grow
				// across restarts.
				if (isPendings == false && getNextIndex() > 0) {
					// si no hay pendientes limpia el INDICE
					logger.info(getLogTag() + "Limpiando Archivo Indice");
					indexFile.setLength(0);
					// The base sequence advances by the entries dropped, e.g. base 100 with 25
					// entries becomes 125, so new slots start at 0 without reusing sequence
					// numbers.
					setBaseSeq(getBaseSeq() + getNextIndex());
					setNextIndex(0);
					setFirstIndex(0);
					getIndex().clear();
				}
			} else {
				logger.info(getLogTag() + "Archivo INDICE creado vacio");
			}
		} catch (Exception e) {
			logger.warn(getLogTag() + "Error Inicializando Archivo INDICE", e);
			indexFile.close();
			throw new Exception("INDEX_FILE_INIT_ERROR", e);
		}

		try {
			// abre o crea archivo de datos
			File file = new File(getFilesPath(), getDataFileName());
			logger.info(getLogTag() + "Abre archivo de DATOS:" + file.getAbsolutePath());
			dataFile = new RandomAccessFile(file, "rw");

			// The data file is kept only while the index still has pending entries, since their
			// offsets point into it.
			if (dataFile.length() > 0) {
				// si no hay pendientes limpia el archivo de datos
				if (isPendings == false) {
					logger.info(getLogTag() + "Limpiando Archivo de Datos");
					dataFile.setLength(0);
				}
			} else {
				logger.info(getLogTag() + "Archivo de DATOS creado vacio");
			}

			// setea puntero de datos siempre al final del archivo.
			setNextDataPtr((int) dataFile.length());
		} catch (Exception e) {
			logger.warn(getLogTag() + "Error Inicializando Archivo de DATOS", e);
			throw new Exception("DATA_FILE_INIT_ERROR", e);
		}

	}

	/**
	 * Guarda información en el archivo de datos
	 * 
	 * @param meta metadata a grabar
	 * @param data datos a guardar
	 * @throws Exception
	 */
	protected void fileDataSave(StoredObjectMetaData meta, Object data) throws Exception {
		try {
			// Each record is a 52-byte metadata header followed by the payload; getData relies on
			// this layout to check the header before reading the data.
			dataFile.seek(getNextDataPtr());
			byte[] buff = meta.serialize();
			dataFile.write(buff);
			// tipos 2 y 3 se graban como bytes, tipo 1 como String
			if (meta.getDataType() == 2 || meta.getDataType() == 3) {
				dataFile.write((byte[]) data);
			} else if (meta.getDataType() == 1) {
				// getBytes uses the platform charset, and getData decodes with the same default,
				// so both sides must run under the same charset.
				dataFile.write(((String) data).getBytes());
			} else {
				logger.warn(getLogTag() + "Tipo de dato no soportado: " + meta.getDataType());
				throw new Exception("INVALID_DATA_TYPE");
			}
		} catch (Exception e) {
			logger.warn(getLogTag() + "Error grabando Archivo de DATOS", e);
			throw new Exception("DATA_FILE_WRITE_ERROR", e);
		}
	}

	/**
	 * Guarda metadata en el archivo índice.
	 * 
	 * @param meta metadata a grabar.
	 * @param slot ubicación (registro) de metadata en el índice.
	 * @throws Exception
	 */
	protected void fileIndexSave(StoredObjectMetaData meta, int slot) throws Exception {
		try {
			byte[] buff = meta.serialize();
			// cada registro del índice ocupa 52 bytes
			indexFile.seek(slot * StoredObjectMetaData.INDEX_RECLEN);
			indexFile.write(buff);
		} catch (Exception e) {
			logger.warn(getLogTag() + "Error grabando Archivo INDICE", e);
			throw new Exception("INDEX_FILE_WRITE_ERROR", e);
		}
	}

	/**
	 * Graba en lote varios registros del índice.
	 * 
	 * @param meta metadata a grabar
	 * @param slot ubicación desde donde grabar
	 * @throws Exception
	 */
	protected void fileIndexSave(StoredObjectMetaData[] meta, int slot) throws Exception {
		try {
			// All records are serialized into one buffer so the batch goes to disk in a single
			// write.
			byte[] buff = new byte[meta.length * StoredObjectMetaData.INDEX_RECLEN];
			for (int i = 0; i < meta.length; i++) {
				meta[i].serialize(buff, i * StoredObjectMetaData.INDEX_RECLEN);
			}
			indexFile.seek(slot * StoredObjectMetaData.INDEX_RECLEN);
			indexFile.write(buff);
		} catch (Exception e) {
			logger.warn(getLogTag() + "Error grabando Archivo INDICE", e);
			throw new Exception("INDEX_FILE_WRITE_ERROR", e);
		}
	}

	/**
	 * Modifica registro de índice de la metadata.
	 * 
	 * @param meta metadata a grabar
	 * @param slot ubicación (registro) a actualizar
	 * @throws Exception
	 */
	protected void indexUpdate(StoredObjectMetaData meta, int slot) throws Exception {
		try {
			byte[] buff = meta.serialize();
			indexFile.seek(slot * StoredObjectMetaData.INDEX_RECLEN);
			indexFile.write(buff);
		} catch (Exception e) {
			logger.warn(getLogTag() + "Error Actualizando Archivo INDICE slot=" + slot, e);
			throw new Exception("INDEX_FILE_UPDT_ERROR", e);
		}
	}

	/**
	 * Recupera dato desde el archivo de datos, chequeando con el metadata.
	 * 
	 * @param meta información del objeto a recuperar de disco.
	 * @return datos recuperados.
	 * @throws Exception
	 */
	protected Object getData(StoredObjectMetaData meta) throws Exception {
		try {
			int len = meta.getDataLength();
			int ptr = meta.getDataOffset();

			dataFile.seek(ptr);
			// leer la cabecera
			byte[] buff = new byte[StoredObjectMetaData.INDEX_RECLEN];
			// readFully fails at the end of the file instead of leaving the rest of buff zero.
			dataFile.readFully(buff);

			// deserializar la cabecera
			StoredObjectMetaData metaRecord = new StoredObjectMetaData();
			// The header copy stored in the data file is compared with the index entry to catch an
			// offset that points at the wrong record.
			metaRecord.deserialize(buff, 0);
			// chequeo minimo
			if (meta.getId().equals(metaRecord.getId()) == false || meta.getSequence() != metaRecord.getSequence()) {
				logger.warn(getLogTag() + "Busca=" + meta.getSequence() + "/" + meta.getId() + " ctrl=" + metaRecord.getSequence() + "/" + metaRecord.getId());
				throw new Exception("DATA_FILE_CTRL_ERROR");
			}

			// lee datos
			buff = new byte[len];
			// Data types 2 and 3 share the same byte layout on disk; only the read side turns type
			// 3 back into an object.
			dataFile.readFully(buff);

			// tipo 2: bytes, tipo 1: String, tipo 3: objeto serializado
			if (meta.getDataType() == 2) {
				return buff;
			} else if (meta.getDataType() == 1) {
				return new String(buff);
			} else if (meta.getDataType() == 3) {
				ByteArrayInputStream bais = new ByteArrayInputStream(buff);
				ObjectInputStream ois = new ObjectInputStream(bais);
				Object o = ois.readObject();
				ois.close();
				return o;
			} else {
				logger.warn(getLogTag() + "Tipo de dato no soportado: " + meta.getDataType());
				throw new Exception("INVALID_DATA_TYPE");
			}

		} catch (Exception e) {
			logger.warn(getLogTag() + "Error Actualizando Archivo INDICE seq=" + meta.getSequence(), e);
			throw new Exception("DATA_FILE_READ_ERROR", e);
		}

	}
}
