/*
 * Final run whose Random comes from a Storage instance that each RandomSource creates for itself.
 */
package app.random;

import java.util.Random;

public final class RandomSource extends ChainDimensionRun {
	
	public final Storage implStorage = new Storage();
	
	@Override
	public Random getRandom() {
		return implStorage.get();
	}
	
}
