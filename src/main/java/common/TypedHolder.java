package common;

/** A kind and the object it goes with. */
public class TypedHolder {
	public final int kind;
	public final Object target;

	public TypedHolder(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}
}
