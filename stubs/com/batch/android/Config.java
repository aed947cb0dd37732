/*
 * Stand-in for the Batch SDK's Config, written for this project: only the members the project calls.
 */
package com.batch.android;

public class Config {

	public Config(String apiKey) {
	}
}
