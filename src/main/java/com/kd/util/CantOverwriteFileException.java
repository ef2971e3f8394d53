/*
 * Unchecked exception, visible only within this package, with an optional message.
 */
package com.kd.util;

class CantOverwriteFileException extends RuntimeException {

	private static final long serialVersionUID = 8426372466727811126L;

	public CantOverwriteFileException() {
		super();
	}

	public CantOverwriteFileException(String message) {
		super(message);
	}

}
