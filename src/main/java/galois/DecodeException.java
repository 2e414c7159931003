package galois;

/** Thrown when received codewords hold more errors than the error correction can repair. */
public class DecodeException extends Exception {
	public DecodeException(String message) {
		super(message);
	}
}
