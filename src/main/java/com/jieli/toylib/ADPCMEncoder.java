package com.jieli.toylib;

/**
 * IMA ADPCM encoder for 16-bit PCM: each sample becomes a 4-bit code, two codes per byte, the
 * first in the low nibble. The predictor and step index carry over between calls, so one
 * encoder encodes one continuous stream.
 */
public class ADPCMEncoder {
	private static final int[] INDEX_TABLE = {
		-1, -1, -1, -1, 2, 4, 6, 8,
		-1, -1, -1, -1, 2, 4, 6, 8
	};

	private static final int[] STEP_TABLE = {
		7, 8, 9, 10, 11, 12, 13, 14, 16, 17,
		19, 21, 23, 25, 28, 31, 34, 37, 41, 45,
		50, 55, 60, 66, 73, 80, 88, 97, 107, 118,
		130, 143, 157, 173, 190, 209, 230, 253, 279, 307,
		337, 371, 408, 449, 494, 544, 598, 658, 724, 796,
		876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066,
		2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358,
		5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899,
		15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767
	};

	private int mPredicted = 0;
	private int mIndex = 0;

	/**
	 * Encodes the first size samples of pcm.
	 * @return (size + 1) / 2 bytes; with an odd size the last high nibble is 0
	 */
	public byte[] encoder(short[] pcm, int size) {
		if (pcm == null || size <= 0)
			return null;
		if (size > pcm.length)
			size = pcm.length;
		// Samples are packed two per byte, rounded up, so 5 samples give 3 bytes.
		byte[] out = new byte[(size + 1) / 2];
		for (int i = 0; i < size; i++) {
			int code = encodeSample(pcm[i]);
			if ((i & 1) == 0)
				out[i >> 1] = (byte) code;
			else
				out[i >> 1] |= (byte) (code << 4);
		}
		return out;
	}

	private int encodeSample(int sample) {
		int step = STEP_TABLE[mIndex];
		int diff = sample - mPredicted;
		int code = 0;
		if (diff < 0) {
			code = 8;
			diff = -diff;
		}
		// delta starts at step/8 and adds step, step/2 and step/4 for each bit that is set. For
		// example, step 16 with bits 4 and 1 set gives 2 + 16 + 4 = 22.
		int delta = step >> 3;
		if (diff >= step) {
			code |= 4;
			diff -= step;
			delta += step;
		}
		step >>= 1;
		if (diff >= step) {
			code |= 2;
			diff -= step;
			delta += step;
		}
		step >>= 1;
		if (diff >= step) {
			code |= 1;
			delta += step;
		}
		mPredicted += ((code & 8) != 0) ? -delta : delta;
		// The prediction is clamped to the 16-bit sample range so that the next difference is
		// taken against a valid sample.
		if (mPredicted > 32767)
			mPredicted = 32767;
		else if (mPredicted < -32768)
			mPredicted = -32768;
		mIndex += INDEX_TABLE[code];
		// This keeps the index within the 89 entries of STEP_TABLE (0..88).
		if (mIndex < 0)
			mIndex = 0;
		else if (mIndex > 88)
			mIndex = 88;
		return code;
	}
}
