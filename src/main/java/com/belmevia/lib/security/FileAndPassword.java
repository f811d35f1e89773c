package com.belmevia.lib.security;

/**
 * An exported key file and the password it was encrypted with.
 */
public class FileAndPassword {

	private final String _filePath;
	private final String _password;

	public FileAndPassword(String filePath, String password) {
		_filePath = filePath;
		_password = password;
	}

	public String getFilePath() {
		return _filePath;
	}

	public String getPassword() {
		return _password;
	}
}
