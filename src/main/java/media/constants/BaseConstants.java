package media.constants;

/**
 * Its only constant is 0.
 */
public interface BaseConstants {
	public static final int BASE_1 = 0;
}
