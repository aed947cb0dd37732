package com.zenrotor.fancyswitcher.tools;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Writes the preference backup in its encoded format: the whole preference file in Base64.
 */
public class CryptoTools {
	
	/**
	 * Encodes prefsXml into out and closes out, also when reading fails (the caller then deletes
	 * the partial file).
	 */
	public static void writeEncodedFile(PrintStream out, File prefsXml) throws IOException {
		try {
			FileInputStream in = new FileInputStream(prefsXml);
			try {
				byte[] data = new byte[(int) prefsXml.length()];
				int read = 0;
				while (read < data.length) {
					int n = in.read(data, read, data.length - read);
					if (n < 0)
						throw new IOException("Unexpected end of " + prefsXml.getName());
					read += n;
				}
				out.print(Base64.encodeToString(data, Base64.DEFAULT));
				if (out.checkError())
					throw new IOException("Cannot write the backup");
			} finally {
				in.close();
			}
		} finally {
			out.close();
		}
	}
}
