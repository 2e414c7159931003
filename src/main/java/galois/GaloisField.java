package galois;

import math.Polynomial;

/**
 * The finite field GF(size) built from a primitive polynomial, with exp/log tables for multiplication.
 * {@link #DEFAULT} is GF(2^8) with the primitive polynomial x^8 + x^4 + x^3 + x^2 + 1 (0x011D) and generator base 0,
 * the field of QR-style Reed-Solomon codes.
 */
public final class GaloisField {
	public static final GaloisField DEFAULT = new GaloisField(0x011D, 256, 0);

	public final int[] expTable;
	public final int[] logTable;
	public final int size;
	public final int generatorBase;
	public final Polynomial zero;
	public final Polynomial one;

	public GaloisField(int primitive, int size, int generatorBase) {
		this.size = size;
		this.generatorBase = generatorBase;
		expTable = new int[size];
		logTable = new int[size];
		int x = 1;
		for (int i = 0; i < size; i++) {
			expTable[i] = x;
			x <<= 1;
			if (x >= size) {
				x ^= primitive;
				x &= size - 1;
			}
		}
		for (int i = 0; i < size - 1; i++) {
			logTable[expTable[i]] = i;
		}
		zero = new Polynomial(this, new int[]{0});
		one = new Polynomial(this, new int[]{1});
	}

	public int multiply(int a, int b) {
		if (a == 0 || b == 0) {
			return 0;
		}
		return expTable[(logTable[a] + logTable[b]) % (size - 1)];
	}

	public int inverse(int a) {
		if (a == 0) {
			throw new ArithmeticException();
		}
		return expTable[size - 1 - logTable[a]];
	}
}
