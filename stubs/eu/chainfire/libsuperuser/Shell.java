/*
 * Stand-in for libsuperuser's Shell, written for this project: only the members the project calls.
 */
package eu.chainfire.libsuperuser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Shell {

	/**
	 * Runs the commands in one shell and returns its output lines, or null when the shell cannot be
	 * started or fails on the way.
	 */
	static List<String> run(String shell, List<String> commands) {
		try {
			final Process process = new ProcessBuilder(shell).start();
			// Error output is read on its own thread, so a full pipe cannot stall the shell.
			final InputStream errors = process.getErrorStream();
			Thread drain = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						byte[] buffer = new byte[1024];
						while (errors.read(buffer) != -1) {
						}
					} catch (Exception e) {
					}
				}
			});
			drain.start();
			OutputStream in = process.getOutputStream();
			for (String command : commands) {
				in.write((command + "\n").getBytes("UTF-8"));
			}
			in.write("exit\n".getBytes("UTF-8"));
			in.flush();
			in.close();
			List<String> output = new ArrayList<String>();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				output.add(line);
			}
			reader.close();
			process.waitFor();
			drain.join();
			return output;
		} catch (Exception e) {
			return null;
		}
	}

	public static class SU {

		/** Runs the commands as root through su; null when su is missing or refused. */
		public static List<String> run(List<String> commands) {
			return Shell.run("su", commands);
		}
	}
}
