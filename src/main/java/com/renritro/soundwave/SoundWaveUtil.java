package com.renritro.soundwave;

/**
 * Sound wave configuration
 */
public class SoundWaveUtil {
	public static int SERIES_DIGIT = 6;			// series decimal digits
	public static int REQUESTCODE_RECORD_AUDIO = 100;	// record audio

	// basic variables
	public int sampleRate;			// sample rate
	public int doneMA;			 	// done of moving average
	public int blockCount; 		 	// block count for spectrum
	public boolean isspeaker_enable;

	// derivative variables
	public int blockSize;		 	// number of samples for fft block
	public int frameSize;		 	// number of samples for frame
	public double blockSizeTime; 	// time for block
	public double frameSizeTime; 	// time for frame

	// constructor
	public SoundWaveUtil() {
		sampleRate = 11025;
		blockCount = 2;
		doneMA = 5;
		// 512 for 11025 Hz. With blockCount 2, frameSize is 1024 and one block lasts about 0.046
		// s.
		blockSize = getNearPower2(sampleRate);	// estimate near power of 2
		isspeaker_enable = false;
		computeparam();
	}

	public SoundWaveUtil(SoundWaveUtil data) {
		sampleRate = data.sampleRate;
		blockCount = data.blockCount;
		doneMA = data.doneMA;
		blockSize = data.blockSize;
		isspeaker_enable = data.isspeaker_enable;
		// Derived fields are recomputed, not copied.
		computeparam();
	}

	public void update(SoundWaveUtil data) {
		sampleRate = data.sampleRate;
		blockCount = data.blockCount;
		doneMA = data.doneMA;
		blockSize = data.blockSize;
		isspeaker_enable = data.isspeaker_enable;
		computeparam();
	}

	/**
	 * Leaves isspeaker_enable unchanged.
	 */
	public void update(int SampleRate, int BlockCount, int doneMA, int blockSize) {
		this.sampleRate = SampleRate;
		this.blockCount = BlockCount;
		this.doneMA = doneMA;
		this.blockSize = blockSize;
		computeparam();
	}

	private void computeparam() {
		frameSize = blockCount * blockSize;
		blockSizeTime = blockSize * (1.0 / sampleRate);
		frameSizeTime = frameSize * (1.0 / sampleRate);
	}

	/**
	 * Compares the stored fields only; the derived ones follow from them.
	 */
	static public boolean isSame(SoundWaveUtil data1, SoundWaveUtil data2) {
		if(data1.sampleRate != data2.sampleRate) {
			return false;
		}
		if(data1.blockCount != data2.blockCount) {
			return false;
		}
		if(data1.doneMA != data2.doneMA) {
			return false;
		}
		if(data1.blockSize != data2.blockSize) {
			return false;
		}
		if(data1.isspeaker_enable != data2.isspeaker_enable) {
			return false;
		}
		return true;
	}

	/**
	 * estimate near power of 2
	 * @param sampleRate
	 * @return power of 2
	 */
	static public int getNearPower2(int sampleRate) {
		// Power of two nearest to a twentieth of a second of samples. For 11025, 551 gives 512;
		// for 8000, 400 lies between 256 and 512 and gives 512; ties go to upper. The result is
		// never below 1, so dividing by it is always defined.
		int sampleRate20 = sampleRate / 20;
		int lower = 1;
		int upper = 2;
		while (upper < (sampleRate20)) {
			lower = upper;
			upper = upper * 2;
		}
		if (sampleRate20 - lower < upper - sampleRate20) {
			return lower;
		}
		return upper;
	}
}
