/*
 * Holds one roster entry's audio network figures (UDP loss rate, TCP latency, jitter) and a
 * four-level quality grade, all built from raw ints. The two constructors differ only in whether a
 * roster id is set. toString prints the roster id when one is present and the ssrc otherwise.
 */
package com.belrazo.audio;

public class AudioRosterNetwork {
	public enum E_MXAudioQuality {
		AudioQualityGood(0), AudioQualityMedium(1), AudioQualityWeak(2), AudioQualityBad(3);

		private int code;

		E_MXAudioQuality(int code) {
			this.code = code;
		}

		public int getValue() {
			return code;
		}
	}

	public int ssrc;
	public String rosterId;
	public int udpLossRate;
	public int tcpLatency;
	public int jitter;
	public E_MXAudioQuality quality;

	public AudioRosterNetwork(int _ssrc, int _udpLossRate, int _tcpLatency, int _jitter, int _quality) {
		this.ssrc = _ssrc;
		this.udpLossRate = _udpLossRate;
		this.tcpLatency = _tcpLatency;
		this.jitter = _jitter;
		// The int is used as an index into the declared order, which matches the codes 0 to 3, so
		// 2 gives AudioQualityWeak. A value outside 0..3 throws ArrayIndexOutOfBoundsException.
		this.quality = E_MXAudioQuality.values()[_quality];
	}

	public AudioRosterNetwork(String _rosterId, int _ssrc, int _udpLossRate, int _tcpLatency, int _jitter, int _quality) {
		this.rosterId = _rosterId;
		this.ssrc = _ssrc;
		this.udpLossRate = _udpLossRate;
		this.tcpLatency = _tcpLatency;
		this.jitter = _jitter;
		this.quality = E_MXAudioQuality.values()[_quality];
	}

	@Override
	public String toString() {
		// AudioQualityGood has no case of its own and keeps this default. A null quality field
		// makes the switch throw NullPointerException.
		String qualityStr = "Good";
		switch (quality) {
		case AudioQualityMedium:
			qualityStr = "Medium";
			break;
		case AudioQualityWeak:
			qualityStr = "Weak";
			break;
		case AudioQualityBad:
			qualityStr = "Bad";
			break;
		default:
			break;
		}

		StringBuilder sb = new StringBuilder();
		// A non-null roster id replaces the ssrc in the output, so an entry built with the id
		// shows only the id.
		if (rosterId != null) {
			sb.append("<<rosterId = ").append(rosterId);
		} else {
			sb.append("<<ssrc = ").append(ssrc);
		}
		sb.append(", udpLossRate = ").append(udpLossRate).append(", tcpLatency = ").append(tcpLatency);
		sb.append(", jitter = ").append(jitter).append(", quality = ").append(qualityStr).append(">>");
		return sb.toString();
	}
}
