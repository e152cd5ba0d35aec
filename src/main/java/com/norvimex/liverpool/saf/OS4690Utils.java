package com.norvimex.liverpool.saf;

import com.ibm.OS4690.ControllerApplicationServices;
import com.ibm.OS4690.FlexosException;
import com.ibm.OS4690.TerminalApplicationServices;

import org.apache.log4j.Logger;

public class OS4690Utils {
	private static final Logger logger = Logger.getLogger(OS4690Utils.class.getName());
	private static Boolean enhanced;

	/**
	 * Convierte un byte en cadena ASCII Hex.
	 * @param n
	 * @return
	 */
	static byte toHex(byte n)
	{
		// Expects a nibble from 0 to 15; '7' + 10 gives 'A', so 10 to 15 map to 'A' to 'F' in
		// uppercase.
		if (n < 10) {
            return (byte)('0' + n);
        }
		return (byte)('7' + n);
	}
	
	/**
	 * Obtiene el contenido binario de un buffer en formato ASCII Hex.
	 * @param buff
	 * @param offset
	 * @param len
	 * @return
	 */
	public static String buffToHex(byte[] buff, int offset, int len) {
		// len is clamped to the bytes left after offset; a negative offset or len is not checked.
		if (len > buff.length - offset) {
            len = buff.length - offset;
        }
		byte[] ret = new byte[len*2]; // bin(ab) -> hex(a) hex(b)
		byte l, h;
		
        for (int i = 0; i < len; i++) {
			// The high nibble is written first, so byte 0x3C becomes "3C".
			l = (byte) (buff[i+offset] & 0x0F);
			h = (byte) ((buff[i+offset] >> 4) & 0x0F);
            ret[i*2] = toHex(h);
            ret[i*2+1] = toHex(l);
        }
		return new String(ret);
	}

	
	/**
	 * Obtiene el contenido binario de un buffer a mostrar en el log.
	 * @param buff
	 * @param offset
	 * @param len
	 * @return
	 */
	public static String buffTrace(byte[] buff, int offset, int len) {
		StringBuffer msg = new StringBuffer();

		try {
			String data = buffToHex(buff, offset, len);

			// Splits the hex text into lines of at most 80 characters, that is 40 source bytes,
			// each in brackets on its own line.
			for (int count=0, w=80, bytes ; count < data.length() ; count += bytes) {
				bytes = data.length() - count;
				if (bytes > w) {
					bytes = w;
				}
				msg.append("\r\n[" + data.substring(count, count+bytes) + "]");
			}
		} catch(Exception e) {
			msg.append("Error procesando archivo (buffTrace)");
		}
		return msg.toString();
	}
	
	/**
	 * Transforma un monto a la representacion tlog (sin punto, ni coma) respetando la cant. de decimales de 4690.
	 * @param value
	 * @return
	 */
	public static String tlogAmount(String value) {
		int dec = 2; // default
		try {
			if (OS4690Utils.is4690()) {
				// The digit count is compared with the character '0', not the number 0; any other
				// value or any failure keeps 2 decimals.
				if (ControllerApplicationServices.getControllerStatus().getNumberOfDigitsAfterDecimal() == '0') {
                    dec = 0;
                }
			}	
		} catch(Exception e) {
			logger.error("tlogAmount" + e, e);
		}
		return tlogQty(value, dec);

	}
	
	/**
	 * Transforma un valor a la representacion tlog(sin punto, ni coma) y cant. de decimales especificados.
	 * @param value
	 * @param decimals
	 * @return
	 */
	public static String tlogQty(String value, int decimals) {
		// Commas and the minus sign are dropped, so the result is unsigned; "-1,234.5" with 2
		// decimals becomes "123450".
		String amt = value.replaceAll(",", "").replaceAll("-", ""); 
		int p = amt.indexOf(".");
		if (p < 0) {
            p = amt.length();
        }
		if (decimals == 0) {
            return amt.substring(0, p);
        }
		// Padding with four zeros lets substring take up to 3 decimals even when the value has
		// fewer; "12" becomes "12000" and then "12" + "00" = "1200".
		amt += "0000";
		return amt.substring(0, p) + amt.substring(p+1, p+1+decimals);
	}
	
	/**
	 * Indica si el entorno de ejecucion es un 4690.
	 * @return
	 */
    public static boolean is4690() {
		String os = System.getProperty("os.name");
		// Assumes os.name is always set, as it is on standard JVMs.
		if (os.indexOf("4690") >= 0) {
            return true;
        }
		String version = System.getProperty("com.ibm.OS4690.os.version");
		if (version != null) {
            return true;
        }
		return false;
	}
    
    /**
     * Indica si el entorno de ejecucion es un 4690 en modo enhanced.
     * @return
     */
    public static boolean isEnhanced() {
		// The result is computed once and cached; unsynchronized, but every thread computes the
		// same value.
		if (enhanced == null) {
			try {
				if (is4690()) {
					Class.forName("com.ibm.OS4690.File4690");
					enhanced = Boolean.TRUE;
				} else {
					enhanced = Boolean.FALSE;
				}
			} catch (ClassNotFoundException e) {
				enhanced = Boolean.FALSE;
			}
		}
		return enhanced.booleanValue();
	}
    
	/**
	 * Registra un evento en el Event Log.
	 * @param id
	 * @param msg
	 */
	public static void logEvent(int id, String msg) {
		if (!OS4690Utils.is4690()) {
            return;
        }
		try {
			// Off a 4690 the method returns without logging anything.
			ControllerApplicationServices.logError('O', id, 1, 0, msg.getBytes()); // Controller LOB
		} catch(Exception e) {
			logger.error("logEvent" + e, e);
		}
	}
	
	/**
	 * Extract a 4-byte int from byte[]
	 * @param data
	 * @return
	 */
	public static int getn(byte data[]) {
		// Longer arrays return 0; shorter ones are zero-padded, read little-endian: {0x01, 0x02}
		// gives 0x0201 = 513.
		if (data.length > 4) {
            return 0;
        }
		byte[] bytes = new byte[4];
		System.arraycopy(data, 0, bytes, 0, data.length);
		
		return (bytes[0] & 0xff) + 
		       	((bytes[1] & 0xff) << 8) + 
		       	((bytes[2] & 0xff) << 16)+ 
		       	((bytes[3] & 0xff) << 24);
	}

    /**
     * @return true if it is an Application Controller
     */
    public static boolean isTerminalController() {
        if (OS4690Utils.is4690()) {
            try {
                // Any Flexos failure is treated as not a controller.
                return TerminalApplicationServices.getTerminalStatus().getApplicationEnvironment() == '1';
            } catch (FlexosException fxe) {
                logger.error("isTerminalController "+fxe,fxe);
                return false;
            }
        }
        return false;
    }

	/**
	 * Identificadores de eventos.
	 */
	public static class EventCodes {
        public static final int BCORE_INIT = 1;
		public static final int ERROR_WEB = 2;
		public static final int ERROR_TLOG = 3;
		public static final int ERROR_COMM = 4;
	}
	
}
