package com.belrazo.mxtracer;

/**
 * Log levels of the native tracer, with the numbers the native side passes.
 */
public enum MXLogLevel {
	Off(0),
	Error(1),
	Warn(2),
	Info(3),
	Debug(4);

	private final int value;

	MXLogLevel(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Maps a native level number to its enum; an unknown number is Off.
	 */
	public static MXLogLevel valueOf(int value) {
		for (MXLogLevel level : values()) {
			if (level.value == value) {
				return level;
			}
		}
		return Off;
	}
}
