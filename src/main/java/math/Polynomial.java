/*
 * Polynomials over a GaloisField, with the arithmetic that Reed-Solomon style coding needs.
 */
package math;

import galois.GaloisField;

/** A polynomial over a Galois field; coefficients are stored highest degree first, without leading zeros. */
public final class Polynomial {
	public final GaloisField field;
	public final int[] coefficients;

	/**
	 * Leading zeros are stripped into a new array, so {0,0,3,1} becomes {3,1} and an all-zero
	 * array becomes {0}. Without a leading zero, the caller's array itself is kept, so later
	 * changes to it change this polynomial.
	 */
	public Polynomial(GaloisField field, int[] coefficients) {
		this.field = field;
		int length = coefficients.length;
		if (length > 1 && coefficients[0] == 0) {
			int first = 1;
			while (first < length && coefficients[first] == 0) {
				first++;
			}
			if (first == length) {
				this.coefficients = new int[]{0};
			} else {
				this.coefficients = new int[length - first];
				System.arraycopy(coefficients, first, this.coefficients, 0, this.coefficients.length);
			}
		} else {
			this.coefficients = coefficients;
		}
	}

	public int getDegree() {
		return coefficients.length - 1;
	}

	public boolean isZero() {
		// Because leading zeros are stripped, only the zero polynomial starts with 0.
		return coefficients[0] == 0;
	}

	/** The coefficient of x^degree. */
	public int getCoefficient(int degree) {
		// Counts from the end of the array: for {3,1}, meaning 3x + 1, getCoefficient(0) is 1. A
		// degree above getDegree() throws.
		return coefficients[coefficients.length - 1 - degree];
	}

	/** Sum (equal to the difference in characteristic 2): coefficients XORed term by term. */
	public Polynomial addOrSubtract(Polynomial other) {
		if (isZero()) {
			return other;
		}
		if (other.isZero()) {
			return this;
		}
		int[] smaller = coefficients;
		int[] larger = other.coefficients;
		if (smaller.length > larger.length) {
			smaller = other.coefficients;
			larger = coefficients;
		}
		int[] sum = new int[larger.length];
		// Aligns the lowest terms. For {1,2,3} + {5,6}, diff is 1 and the sum is {1, 2^5, 3^6} =
		// {1,7,5}. Equal leading terms cancel, and the constructor then strips the resulting zero.
		int diff = larger.length - smaller.length;
		System.arraycopy(larger, 0, sum, 0, diff);
		for (int i = diff; i < larger.length; i++) {
			sum[i] = smaller[i - diff] ^ larger[i];
		}
		return new Polynomial(field, sum);
	}

	public Polynomial multiply(int scalar) {
		if (scalar == 0) {
			// Returns the field's shared zero, or this itself for 1, with no new array.
			return field.zero;
		}
		if (scalar == 1) {
			return this;
		}
		int[] product = new int[coefficients.length];
		for (int i = 0; i < coefficients.length; i++) {
			product[i] = field.multiply(coefficients[i], scalar);
		}
		return new Polynomial(field, product);
	}

	public int evaluateAt(int a) {
		// At 0 only the constant term is left. At 1 every term becomes its coefficient, so the
		// value is their XOR.
		if (a == 0) {
			return getCoefficient(0);
		}
		int result = 0;
		if (a == 1) {
			for (int c : coefficients) {
				result ^= c;
			}
			return result;
		}
		result = coefficients[0];
		// Horner's rule, highest degree first: for {2,3} the value is 2·a XOR 3.
		for (int i = 1; i < coefficients.length; i++) {
			result = field.multiply(a, result) ^ coefficients[i];
		}
		return result;
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		for (int degree = getDegree(); degree >= 0; degree--) {
			int c = getCoefficient(degree);
			if (c == 0) {
				continue;
			}
			if (text.length() > 0) {
				text.append(" + ");
			}
			// Hides the coefficient 1 except on the constant term, so {1,0,5} prints as x^2 + 5.
			if (c != 1 || degree == 0) {
				text.append(c);
			}
			if (degree == 1) {
				text.append('x');
			} else if (degree > 1) {
				text.append("x^").append(degree);
			}
		}
		return text.length() == 0 ? "0" : text.toString();
	}
}
